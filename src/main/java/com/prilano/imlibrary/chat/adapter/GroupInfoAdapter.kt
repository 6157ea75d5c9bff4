/*
 * Lists group members, each row optionally headed by a letter bar. Items are pairs of heading text
 * and user, and setItems swaps in the whole list. One click handler serves every row, reading the
 * row's position from the view tags set at bind time. A tap on the avatar sends the user id to
 * ImClient's userDetailObserver, and a tap anywhere else on the row goes to OnUserClickListener.
 */
package com.prilano.imlibrary.chat.adapter

import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import app.config.ImClient
import com.prilano.imlibrary.R
import com.prilano.imlibrary.chat.utils.Util
import com.prilano.imlibrary.databinding.GammaSdkItemGroupListBinding
import windim.Windim

class GroupInfoAdapter(private val activity: Activity) :
        RecyclerView.Adapter<GroupInfoAdapter.ViewHolder>(), View.OnClickListener {

    /**
     * first is the heading text, and when it is null or empty that row's letter bar is hidden.
     */
    private var items: ArrayList<Pair<String?, Windim.User>> = ArrayList()

    private var listener: OnUserClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemBinding =
                DataBindingUtil.inflate<GammaSdkItemGroupListBinding>(
                        LayoutInflater.from(parent.context),
                        R.layout.gamma_sdk_item_group_list,
                        parent,
                        false
                )
        // The adapter handles both views itself, and onClick tells them apart by view id.
        itemBinding.root.setOnClickListener(this)
        itemBinding.clAvatar.setOnClickListener(this)
        return ViewHolder(itemBinding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = items[position].second
        holder.binding.tvGroupInfoName.text = user.userName
        holder.binding.tvLetter.text = items[position].first
        // ("A", user) shows an "A" bar above the row, and (null, user) hides it.
        holder.binding.llLetter.visibility = if (TextUtils.isEmpty(items[position].first)) View.GONE else View.VISIBLE

        Util.updatePeerAvatar(holder.binding.galContainer.binding.ivAvatar, holder.binding.galContainer.binding.ivAvatarFrame, user)
        // The tags are rewritten on every bind, so onClick reads the row's current position.
        holder.binding.clAvatar.tag = position
        holder.binding.root.tag = position
    }

    fun setListener(listener: OnUserClickListener?) {
        this.listener = listener
    }

    fun setItems(items: ArrayList<Pair<String?, Windim.User>>) {
        // The list is kept by reference, not copied. Changes made to it later are not shown until
        // setItems or another notify call.
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onClick(v: View) {
        // The avatar goes to the shared user-detail observer, and if that is null the tap does
        // nothing.
        if(v.id == R.id.cl_avatar)
            ImClient.getInstance().userDetailObserver?.onClick(items[v.tag as Int].second.userId)
        else
            listener?.onUserClicked(items[v.tag as Int].second)
    }

    class ViewHolder(val binding: GammaSdkItemGroupListBinding) : RecyclerView.ViewHolder(binding.root)

    interface OnUserClickListener {
        fun onUserClicked(user: Windim.User)
    }
}
