/*
 * Lists profiles for display with a trailing entry for creating a new one, and routes item clicks
 * either to profile creation or to the editor for the clicked profile.
 */
package com.talnemex.v3.view

import com.talnemex.utils.binding.DiffObservableList
import com.talnemex.v3.contract.ProfilesList
import com.talnemex.v3.items.NewProfileItem
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.navigation.Router

class ProfilesListView(
        viewContext: ViewContext,
        private val router: Router
) : ObservableView<ProfilesList.Presenter>(viewContext), ProfilesList.View, ItemClickListener {
    /**
     * Bound list; update diffs each new list against the current contents.
     */
    val users = DiffObservableList<Any>()

    private val newUserItem = NewProfileItem()

    override val connectionView = ConnectionView(viewContext)
    override val loadingIndicatorView = LoadingIndicatorView(viewContext)

    override fun onItemClick(item: Any?) {
        if (item == null) return
        // This is an identity check against the single new-profile instance, so only that entry
        // opens creation.
        if (item === newUserItem) {
            router.showProfileCreation()
        } else if (item is ProfileItem) {
            router.showProfileEditor(item)
        }
    }

    override fun showUsers(profiles: List<ProfileItem>) {
        val newList = mutableListOf<Any>()
        newList.addAll(profiles)
        // The new-profile entry always comes last; with no profiles, it is the only item.
        newList.add(newUserItem)
        users.update(newList)
    }
}
