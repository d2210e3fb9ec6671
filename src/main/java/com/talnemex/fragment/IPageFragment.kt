package com.talnemex.fragment

import androidx.appcompat.widget.Toolbar

/**
 * A page shown in the phone's page container: its title, its own toolbar when it has one, and whether
 * the toolbar shows a back button instead of the menu button.
 */
interface IPageFragment {
    val title: String?
    val toolbar: Toolbar?
    val isBackButtonVisible: Boolean
}
