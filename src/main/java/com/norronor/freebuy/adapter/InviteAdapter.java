/*
 * Shows a list of Invitation entries, one row per invitee with name, creation date and avatar.
 * onCreateViewHolder inflates item_invite_list, and onBindViewHolder casts the holder and fills it
 * from the item at that position. Rows get no click handling.
 */
package com.norronor.freebuy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.Invitation;
import com.norronor.freebuy.utils.ImageLoaderUtils;

public class InviteAdapter extends BaseRecyclerAdapter {

    public InviteAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public InviteViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_invite_list, parent, false);
        return new InviteViewHolder(v);
    }

    public void bindItem(InviteViewHolder holder, int position) {

        // Reads straight from the item list, so the position must be within its bounds.
        Invitation invitation = (Invitation) getItems().get(position);
        holder.name.setText(invitation.userName);
        // createDate is shown exactly as stored, with no date formatting.
        holder.time.setText(invitation.createDate);
        ImageLoaderUtils.displayImage(invitation.headUrl, holder.userPhoto, R.drawable.icon_photo_default);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((InviteViewHolder) holder,position);
    }

    /**
     * Non-static inner class, so each holder keeps a reference to the adapter that created it. Its
     * views are found once when the row is created.
     */
    class InviteViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView time;
        ImageView userPhoto;
        View inviteView;

        public InviteViewHolder(View v) {
            super(v);

            name = (TextView) v.findViewById(R.id.name);
            time = (TextView) v.findViewById(R.id.time);
            userPhoto = (ImageView) v.findViewById(R.id.user_photo);
            inviteView = v.findViewById(R.id.item_invite);
        }
    }
}
