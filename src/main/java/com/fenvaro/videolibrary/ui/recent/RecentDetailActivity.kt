/*
 * Shows ProgressViewModel's source list in a RecyclerView built in code, using VideoAdapter. The
 * view model is scoped to this activity, and refresh() is called on every creation after the
 * observer is attached.
 */
package com.fenvaro.videolibrary.ui.recent

import adapter.VideoAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import viewmodel.ProgressViewModel
import viewmodel.ViewModelFactory

/** The play history: every recently played video, latest first. */
class RecentDetailActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = VideoAdapter(this)
        setContentView(RecyclerView(this).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        })
        val viewModel = ViewModelProvider(this, ViewModelFactory(application))[ProgressViewModel::class.java]
        viewModel.sourceLiveData().observe(this) { adapter.submitList(it) }
        // Each creation, including recreation, reloads the list.
        viewModel.refresh()
    }

    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, RecentDetailActivity::class.java))
    }
}
