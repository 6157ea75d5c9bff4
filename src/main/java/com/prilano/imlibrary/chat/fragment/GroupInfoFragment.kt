/*
 * Builds the member list of one group session. create stores the session, badge count and pick
 * listener, and onCreateView sets up the badge and list. onActivityCreated then asks the core for
 * the group's users and fills the adapter once they arrive. Members are grouped by initial through
 * underLetters before they reach the adapter.
 */
package com.prilano.imlibrary.chat.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivolia.gammashell.core.GammaCore
import com.prilano.imlibrary.R
import com.prilano.imlibrary.chat.adapter.GroupInfoAdapter
import com.prilano.imlibrary.chat.utils.Util
import windim.Windim

/**
 * The group info page: the other members of the session's group under their initial letters (A-Z,
 * the rest under #), with the chat's unread badge. Tapping a member hands it back to the chat page
 * through UserPickListener and closes this page; tapping an avatar goes to the user-detail observer.
 */
class GroupInfoFragment : NetFragment() {

    /**
     * Set only through create and read by onActivityCreated, which needs it non-null: without a
     * session it stops with a NullPointerException.
     */
    private var session: Windim.AppSession? = null
    private var unreadCount = 0
    private var listener: UserPickListener? = null
    /**
     * Built lazily, on its first use in onCreateView.
     */
    private val adapter by lazy { GroupInfoAdapter(hostActivity) }

    interface UserPickListener {
        fun onPick(user: Windim.User?)
    }

    companion object factory {
        fun create(session: Windim.AppSession?, unreadCount: Int, listener: UserPickListener?): GroupInfoFragment {
            val fragment = GroupInfoFragment()
            fragment.session = session
            fragment.unreadCount = unreadCount
            fragment.listener = listener
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.gamma_sdk_fragment_group_info, container, false)
        ConversationListFragment.applyTopMargin(view.findViewById(R.id.cl_top_title))
        view.findViewById<View>(R.id.iv_back)!!.setOnClickListener { releaseResources() }
        val badge = view.findViewById<TextView>(R.id.tv_conversation_unread_message)!!
        badge.visibility = if (unreadCount > 0) View.VISIBLE else View.GONE
        badge.text = if (unreadCount > 99) getString(R.string.unread_more_than_99) else unreadCount.toString()
        // The pick goes to the listener before releaseResources, so the chat page has the user
        // before this page closes.
        adapter.setListener(object : GroupInfoAdapter.OnUserClickListener {
            override fun onUserClicked(user: Windim.User) {
                listener?.onPick(user)
                releaseResources()
            }
        })
        val list = view.findViewById<RecyclerView>(R.id.rv_group_list)!!
        list.layoutManager = LinearLayoutManager(hostActivity)
        list.adapter = adapter
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The observer lives with this fragment's lifecycle. A null or non-OK response leaves the
        // list as it was, and the current user is dropped from the list before sorting.
        GammaCore.getInstance().appGetGroupUser(session!!.serverSession.groupId).observe(this, Observer { response ->
            if (response != null && response.status.code == Windim.StatusCode.OK) {
                adapter.setItems(underLetters(Util.getUserFilterMySelf(response.userListList)))
            }
        })
    }

    /**
     * Sorted by letter, # last, then by name; only the first member of each letter shows it.
     */
    private fun underLetters(users: List<Windim.User>): ArrayList<Pair<String?, Windim.User>> {
        val items = ArrayList<Pair<String?, Windim.User>>()
        var last: String? = null
        // Bob, Amy, alan and 9x give (A, alan), (null, Amy), (B, bob), (#, 9x). Names compare
        // lowercased, so alan comes before Amy.
        for (user in users.sortedWith(compareBy({ letterOf(it) == "#" }, { letterOf(it) }, { it.userName.lowercase() }))) {
            val letter = letterOf(user)
            items.add(Pair(if (letter == last) null else letter, user))
            last = letter
        }
        return items
    }

    private fun letterOf(user: Windim.User): String {
        val first = user.userName.firstOrNull()?.uppercaseChar()
        // An empty name, a digit, a sign or an accented letter such as É all fall under #.
        return if (first != null && first in 'A'..'Z') first.toString() else "#"
    }

    /**
     * Nothing to refresh here, since the member list is only loaded in onActivityCreated.
     */
    override fun refreshContent() {
    }
}
