/*
 * Shows household members in a RecyclerView, with an avatar, a name and an invite-state colour on
 * each row, and lets a swipe remove a member. The base adapter is given header and footer ids, so
 * adapter positions and positions in invitedList differ, and onItemDismiss converts one to the
 * other before indexing. On dismiss the listener is told first, then the entry is removed from
 * invitedList and the row removal is notified. A null invitedList counts as an empty list.
 */
package com.mitefen.android.social.personalization.household

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.mitefen.android.R
import com.mitefen.android.util.list.BaseRecyclerViewAdapter
import com.mitefen.android.util.ui.Photo
import com.mitefen.android.util.ui.Utils
import com.mitefen.android.widgets.ItemTouchHelperAdapter
import com.mitefen.android.widgets.Swipeable

import de.hdodenhof.circleimageview.CircleImageView

import kotterknife.bindView

class HouseholdAdapter(
    context: Context, var invitedList: MutableList<HouseholdMember>?,
    private val callback: HouseholdListener
) : BaseRecyclerViewAdapter<HouseholdAdapter.ViewHolder>(context, R.id.inbox_header_list_item, R.id.inbox_footer_list_item),
    ItemTouchHelperAdapter {
    /**
     * Avatar size in pixels, 24dp converted once at construction and used as both width and height
     * of the Photo request.
     */
    private val avatarDimen: Int

    interface HouseholdListener {
        fun onMemberUninvited(member: HouseholdMember)
    }

    init {
        avatarDimen = Utils.convertDpToPixel(context, 24f)
    }

    override fun getListItemCount(): Int {
        return invitedList?.size ?: 0
    }

    override fun getListItemId(pos: Int): Long {
        // The stable id is the member's userId; a null list or an out-of-range position gives 0,
        // so such rows share id 0.
        return invitedList?.getOrNull(pos)?.userId?.toLong() ?: 0L
    }

    override fun onBindListItemViewHolder(holder: ViewHolder, pos: Int) {
        val member = invitedList?.getOrNull(pos)
        if (member != null) {
            val photo = Photo(member.photoUrl, avatarDimen, avatarDimen)
            Utils.load(holder.avatar, photo)
            // A blank photo URL gets a dark grey background so the empty avatar still shows as a
            // disc; otherwise the colour is 0 (transparent) so the loaded image is not tinted.
            holder.avatar
                .setBackgroundColor(if (photo.photoUrl.isBlank()) ContextCompat.getColor(context, R.color.ingredient_dark_grey) else 0)
            Utils
                .setTextAndVisibility(holder.username, if (member.userName.isNullOrEmpty()) member.email else member.userName)
            holder.statusIndicator.setBackgroundResource(
                when ((member.inviteStatus)) {
                    HouseholdMember.InviteStatus.INVITED -> R.drawable.red_circle
                    HouseholdMember.InviteStatus.PENDING -> R.drawable.gray_circle
                    else -> R.drawable.green_circle
                }
            )
            // Only pending members get gray text; every other state is black.
            holder.username.setTextColor(when (member.inviteStatus) {
                HouseholdMember.InviteStatus.PENDING -> ContextCompat.getColor(context, R.color.medium_gray)
                else -> Color.BLACK
            })
        } else {
            // With no member at this position the recycled row is hidden, so it cannot show an
            // earlier member's data.
            Utils.hideItemView(holder)
        }
    }

    override fun onCreateListItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            R.id.household_list_item -> {
                val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.household_invitee_item, parent, false)
                return ViewHolder(itemView)
            }
            else -> {
                // getListItemViewType only ever returns household_list_item, so any other type
                // reaching here throws.
                throw RuntimeException("View type $viewType not recognized.")
            }
        }
    }

    override fun onItemDismiss(position: Int) {
        // Converts past the header offset; indexing invitedList with the raw adapter position
        // would pick the wrong member.
        val underlyingPosition = convertAdapterPositionToUnderlyingListDataPosition(position)
        invitedList?.let {
            // If invitedList is null, nothing happens: no callback, no removal and no notify.
            callback.onMemberUninvited(it[underlyingPosition])
            it.removeAt(underlyingPosition)
            notifyItemRemoved(position)
        }
    }

    override fun getListItemViewType(position: Int): Int {
        return R.id.household_list_item
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), Swipeable {
        val username: TextView by bindView(R.id.username)
        val avatar: CircleImageView by bindView(R.id.avatar)
        val statusIndicator: ImageView by bindView(R.id.status_indicator)
        override val swipeableView: View by bindView(R.id.swipe_view)
    }
}
