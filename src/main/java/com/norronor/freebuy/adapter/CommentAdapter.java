/*
 * Shows goods comments: each row binds the author's photo, name, time and text, then fills a
 * horizontal container with one ImageView per image URL of the comment. RecyclerView creates
 * holders through onCreateViewHolder and binds them through onBindViewHolder, which casts and
 * delegates to bindItem. There is one view type and no click handling.
 */
package com.norronor.freebuy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.GoodComment;
import com.norronor.freebuy.utils.ImageLoaderUtils;
import com.norronor.freebuy.utils.ToastUtils;

/**
 * Adapter for goods comments: user photo and name, time, text and the comment's images; display
 * only.
 */
public class CommentAdapter extends BaseRecyclerAdapter {

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public CommentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_comment, parent, false);
        return new CommentViewHolder(v);
    }

    public void bindItem(CommentViewHolder holder, int position) {
        GoodComment comment = (GoodComment) getItem(position);
        ImageLoaderUtils.displayImage(comment.headUrl, holder.userPhoto, R.drawable.icon_photo_default);
        holder.name.setText(comment.userName);
        holder.time.setText(comment.modifyTime);
        holder.content.setText(comment.content);
        // Recycled holders keep old images, so the container is emptied first.
        holder.images.removeAllViews();
        // Thumbnails are 60dp squares converted to pixels; at density 2 that is 120 px, with a
        // right margin of 120 / 6 = 20 px.
        int size = ToastUtils.dp2px(context, 60);
        // An empty imgUrls list leaves the container empty, because it was cleared above.
        for (String url : comment.imgUrls) {
            ImageView image = new ImageView(context);
            // CENTER_CROP fills the square without distortion and trims whatever part of the image
            // overflows.
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = size / 6;
            holder.images.addView(image, params);
            // The image view is added before loading starts, so the loader already has its target
            // in the layout.
            ImageLoaderUtils.displayImage(url, image, R.drawable.img_good_default);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CommentViewHolder) holder, position);
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView userPhoto;
        TextView name;
        TextView time;
        TextView content;
        LinearLayout images;

        public CommentViewHolder(View v) {
            super(v);

            userPhoto = (ImageView) v.findViewById(R.id.user_photo);
            name = (TextView) v.findViewById(R.id.name);
            time = (TextView) v.findViewById(R.id.time);
            content = (TextView) v.findViewById(R.id.content);
            images = (LinearLayout) v.findViewById(R.id.comment_images);
        }
    }
}
