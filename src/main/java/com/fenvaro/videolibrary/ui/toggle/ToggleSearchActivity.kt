/*
 * Builds a search screen in code, with an EditText above a RecyclerView. Every edit of the text is
 * passed to ProgressViewModel.search, and each searchResult emission is submitted to VideoAdapter.
 * The view model is scoped to this activity, so results are not shared with other screens.
 */
package com.fenvaro.videolibrary.ui.toggle

import adapter.VideoAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import res.R
import viewmodel.ProgressViewModel
import viewmodel.ViewModelFactory

/** Finds videos whose name holds the typed text. */
class ToggleSearchActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this, ViewModelFactory(application))[ProgressViewModel::class.java]
        val adapter = VideoAdapter(this)
        val query = EditText(this).apply {
            // An id lets the framework save and restore the typed text when the activity is
            // recreated.
            id = R.id.search_query
            setHint(R.string.video_search_hint)
            // Runs on every change, including deletion down to an empty field.
            doAfterTextChanged { viewModel.search(it.toString()) }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(query)
            addView(RecyclerView(context).also {
                it.layoutManager = LinearLayoutManager(context)
                it.adapter = adapter
            })
        })
        viewModel.searchResult.observe(this) { adapter.submitList(it) }
    }

    companion object {
        fun start(context: Context) = context.startActivity(Intent(context, ToggleSearchActivity::class.java))
    }
}
