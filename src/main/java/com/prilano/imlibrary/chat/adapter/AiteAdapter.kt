/*
 * Shows a picker for whom to mention with "@": position 0 is a fixed "all members" header, and
 * each later row is one user. Two lists are kept. allUsers holds every member, and users holds the
 * rows now on screen. The Filter scans allUsers on a worker thread for names that match the text
 * after the last "@". publishResults then refills users with the matches and reports their count.
 * Taps go out through OnAiteSelectedListener, and addUser and removeUser update both lists.
 */
package com.prilano.imlibrary.chat.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.prilano.imlibrary.R
import com.prilano.imlibrary.chat.utils.LogUtils
import com.prilano.imlibrary.chat.utils.Util
import com.prilano.imlibrary.databinding.GammaSdkItemAiteListBinding
import com.prilano.imlibrary.databinding.GammaSdkItemAiteListHeaderBinding
import windim.Windim

class AiteAdapter(
    private val context: Context,
    items: List<Windim.User>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    private var clickListener: OnAiteSelectedListener? = null

    /**
     * isAllMembers is true with a null user when the header is tapped, and false with the chosen
     * user when a row is tapped.
     */
    interface OnAiteSelectedListener {
        fun onAiteSelected(
            isAllMembers: Boolean,
            user: Windim.User?
        )
    }

    fun setClickListener(listener: OnAiteSelectedListener) {
        this.clickListener = listener
    }

    /**
     * Rows bind from this list, and its indices are the adapter position minus one.
     */
    private val users = mutableListOf<Windim.User>()
    /**
     * Filtering draws from this list, so every change to it and every scan of it takes its lock.
     */
    private val allUsers = mutableListOf<Windim.User>()

    init {
        users.addAll(items)
        allUsers.addAll(items)
    }

    companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_ITEM = 1
    }

    /**
     * Only the shown rows are emptied. allUsers keeps every member, so a later filter pass brings
     * them back.
     */
    fun clearUsers() {
        users.clear()
        notifyDataSetChanged()
    }

    /**
     * position is already an index into users, not an adapter position.
     */
    private fun onItemClick(position: Int, v: View) {
        clickListener?.onAiteSelected(false, users[position])
    }

    private fun onHeaderClick(v: View) {
        clickListener?.onAiteSelected(true, null)
    }


    /* 监听过滤结果 */
    private var countListener: OnCountChangedListener? = null

    fun setCountListener(listener: OnCountChangedListener) {
        this.countListener = listener
    }

    /**
     * The count is the number of user rows after filtering, not counting the header.
     */
    interface OnCountChangedListener {
        fun onCountChanged(count: Int)
    }

    /* 修改列表--入群 */
    fun addUser(user: Windim.User) {
        // users is changed outside the lock, since only allUsers is read by the filter's worker
        // thread.
        users.add(user)
        synchronized(allUsers) { allUsers.add(user) }
        LogUtils.d("cc-chat", "入群：" + users.size)
        notifyDataSetChanged()
    }

    /* 修改列表--离群 */
    fun removeUser(user: Windim.User) {
        users.remove(user)
        synchronized(allUsers) { allUsers.remove(user) }
        LogUtils.d("cc-chat", "离群：" + users.size)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only position 0 gets the header type, as chosen in getItemViewType.
        return if (viewType == VIEW_TYPE_HEADER) {
            val headerBinding =
                    DataBindingUtil.inflate<GammaSdkItemAiteListHeaderBinding>(
                            LayoutInflater.from(parent.context),
                            R.layout.gamma_sdk_item_aite_list_header,
                            parent,
                            false
                    )
            HeaderViewHolder(headerBinding)
        } else {
            val binding =
                    DataBindingUtil.inflate<GammaSdkItemAiteListBinding>(
                            LayoutInflater.from(parent.context),
                            R.layout.gamma_sdk_item_aite_list,
                            parent,
                            false
                    )
            ViewHolder(binding)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolder) {
            val headerBinding = holder.binding
            // 头部布局的数据绑定逻辑
            headerBinding.tvTitle.text = "@" + context.getString(R.string.chat_AllMembers)
            headerBinding.root.setOnClickListener { v -> onHeaderClick(v) }
        } else if (holder is ViewHolder) {
            val itemBinding = holder.binding
            // 列表项布局的数据绑定逻辑
            val userIndex = position - 1
            // The index is captured at bind time. Every list change here calls
            // notifyDataSetChanged, which rebinds the rows and so refreshes it.
            holder.itemView.setOnClickListener { v -> onItemClick(userIndex, v) }
            itemBinding.tvName.text = users[userIndex].userName
            Util.updatePeerAvatar(itemBinding.ivAvatar, itemBinding.ivAvatarFrame, users[userIndex])
        }
    }

    override fun getItemCount(): Int {
        // For example, 5 users give 6 positions, with the header first.
        return users.size + 1 // +1 for the header
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) VIEW_TYPE_HEADER else VIEW_TYPE_ITEM
    }

    class HeaderViewHolder(val binding: GammaSdkItemAiteListHeaderBinding) : RecyclerView.ViewHolder(binding.root)

    class ViewHolder(val binding: GammaSdkItemAiteListBinding) : RecyclerView.ViewHolder(binding.root)


    override fun getFilter(): Filter {
        return filter
    }


    private val filter = object : Filter() {
        /* 过滤@列表 */
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val results = FilterResults()
            // Empty text returns all members, handing over the allUsers list itself rather than a
            // copy.
            if (TextUtils.isEmpty(constraint)) {
                results.values = allUsers
                results.count = allUsers.size
                return results
            }

            val filteredUsers = mutableListOf<Windim.User>()
            var query: CharSequence = constraint
            // For "@Bo", the leading "@" is dropped and the query becomes "Bo".
            if (constraint.startsWith("@")) {
                query = constraint.subSequence(1, constraint.length)
            }
            // This step overrides the one above, since any leading "@" also makes contains true.
            // "hi @Bo" gives "Bo" because only the text after the last "@" counts.
            if (constraint.contains("@")) {
                val startIndex = constraint.lastIndexOf("@") + 1
                query = constraint.subSequence(startIndex, constraint.length)
            }

            // A constraint of "@" or "hi @" leaves an empty query, so every member is shown.
            if (TextUtils.isEmpty(query)) {
                results.values = allUsers
                results.count = allUsers.size
            } else {
                // The list is read under its lock: members join and leave on the main thread.
                synchronized(allUsers) {
                    for (user in allUsers) {
                        // This is a case-insensitive substring match, so "bo" matches both "Bob"
                        // and "Jimbo".
                        if (user.userName.contains(query, ignoreCase = true)) {
                            filteredUsers.add(user)
                        }
                    }
                }
                results.values = filteredUsers
                results.count = filteredUsers.size
            }
            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            results.values?.let {
                val filteredUsers = it as List<Windim.User>
                // Clearing users does not touch results.values even when that is allUsers, because
                // they are separate lists.
                users.clear()
                users.addAll(filteredUsers)

                // 回调数量变化
                countListener?.onCountChanged(users.size)

                // This is a full refresh, which also rebinds the header row.
                notifyDataSetChanged()
            }
        }
    }
}
