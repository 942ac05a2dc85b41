package com.fenvaro.videolibrary.ui

import androidx.fragment.app.Fragment

/** The screen holding the library pages; a page turns pull-to-refresh on while its list is at the top. */
interface ToggleHost {
    /**
     * The default does nothing, so a host without a refresh control need not override it.
     */
    fun setRefreshEnabled(enabled: Boolean) {}

    /**
     * of returns null when no fragment beside the page implements ToggleHost.
     */
    companion object {
        /** The host beside a page in the same fragment manager. */
        fun of(page: Fragment) = page.parentFragmentManager.fragments.firstOrNull { it is ToggleHost } as ToggleHost?
    }
}
