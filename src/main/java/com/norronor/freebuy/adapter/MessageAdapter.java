package com.norronor.freebuy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.Message;
import com.norronor.freebuy.utils.ToastUtils;

/**
 * Adapter for the message list; each row reports its Message to the shared item listener when
 * tapped.
 */
public class MessageAdapter extends BaseRecyclerAdapter {

    public MessageAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the item's layout params are kept.
        View v = inflater.inflate(R.layout.item_message_list,parent,false);
        return new MessageViewHolder(v);
    }

    public void bindItem(MessageViewHolder holder, int position) {
        final Message message = (Message) getItems().get(position);
        // The date line comes from the inner message's gmtCreate, while the time line uses the
        // entry's createDate.
        holder.timeDay.setText(ToastUtils.formatDate(message.message.gmtCreate));
        holder.time.setText(message.createDate);
        holder.title.setText(message.message.msgTitle);
        // Content is parsed as HTML, so markup in msgContent is rendered rather than shown as
        // text.
        holder.content.setText(Html.fromHtml(message.message.msgContent));
        // A new listener is created on every bind, capturing this row's message so recycled
        // holders never report a stale item.
        holder.messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(message);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MessageViewHolder) holder,position);
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView timeDay;
        TextView title;
        TextView time;
        TextView content;
        View messageView;

        public MessageViewHolder(View v) {
            super(v);

            timeDay = (TextView) v.findViewById(R.id.time_day);
            title = (TextView) v.findViewById(R.id.title);
            time = (TextView) v.findViewById(R.id.time);
            content = (TextView) v.findViewById(R.id.content);
            messageView = v.findViewById(R.id.item_message);
        }
    }
}
