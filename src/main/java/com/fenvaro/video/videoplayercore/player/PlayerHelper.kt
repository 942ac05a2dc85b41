package com.fenvaro.video.videoplayercore.player

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * The preferencesDataStore delegate keeps one DataStore per process for this file name, so every
 * Context shares the same instance.
 */
val Context.dataStore by preferencesDataStore(name = "video_player_core_config")
