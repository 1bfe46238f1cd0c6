/*
 * Binds Address rows into a RecyclerView and turns taps into callbacks. Every clickable view in a
 * row is tagged with its Address, so one shared onClick can tell which address was tapped. A tap
 * on the row body goes to the base adapter's item listener, while set-default, edit and delete go
 * to the AddressListener set through setItemActionListener. The mode is fixed at construction and
 * only decides whether the action row is shown.
 */
package com.norronor.freebuy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norronor.freebuy.R;
import com.norronor.freebuy.base.BaseRecyclerAdapter;
import com.norronor.freebuy.model.Address;
import com.norronor.freebuy.model.AddressMode;

/**
 * Address rows with the default mark and edit/delete/set-default actions; in PICK mode the actions
 * are hidden and a tap only picks the address.
 */
public class AddressAdapter extends BaseRecyclerAdapter implements View.OnClickListener {

    private AddressMode mode;
    /**
     * Optional: with none set, action taps are ignored while row taps still work.
     */
    private AddressListener actionListener;

    public AddressAdapter(Context context, AddressMode mode) {
        super(context);
        this.mode = mode;
    }

    public void setItemActionListener(AddressListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public AddressViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_address, parent, false);
        return new AddressViewHolder(v);
    }

    public void bindItem(AddressViewHolder holder, int position) {
        Address address = (Address) getItem(position);
        holder.name.setText(address.userName);
        holder.phone.setText(address.mobile);
        holder.location.setText(address.getFullAddress());
        // The same view either marks the default address or offers to make this one the default.
        holder.setDefault.setText(address.isDefault ? R.string.adapter_address_default : R.string.adapter_address_set_default);
        // In PICK mode the whole action row is gone, so only the row body can be tapped.
        holder.actionContainer.setVisibility(mode == AddressMode.PICK ? View.GONE : View.VISIBLE);
        // Tags are reset on every bind because holders are recycled; a stale tag would send a tap
        // to the address previously shown in that row.
        holder.addressView.setTag(address);
        holder.addressView.setOnClickListener(this);
        holder.setDefault.setTag(address);
        holder.setDefault.setOnClickListener(this);
        holder.edit.setTag(address);
        holder.edit.setOnClickListener(this);
        holder.delete.setTag(address);
        holder.delete.setOnClickListener(this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AddressViewHolder) holder, position);
    }

    @Override
    public void onClick(View v) {
        Address address = (Address) v.getTag();
        // Row taps reach the item listener in every mode, not only PICK.
        if (v.getId() == R.id.item_address) {
            if (listener != null) {
                listener.onItemClick(address);
            }
        } else if (actionListener != null) {
            switch (v.getId()) {
                case R.id.action_set_default:
                    actionListener.onSetDefault(address);
                    break;
                case R.id.action_edit:
                    actionListener.onEdit(address);
                    break;
                case R.id.action_delete:
                    actionListener.onDelete(address);
                    break;
            }
        }
    }

    /**
     * Holds the row's views, looked up once per inflated row.
     */
    class AddressViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView phone;
        TextView location;
        TextView setDefault;
        View edit;
        View delete;
        View actionContainer;
        View addressView;

        public AddressViewHolder(View v) {
            super(v);

            name = (TextView) v.findViewById(R.id.address_user);
            phone = (TextView) v.findViewById(R.id.address_phone);
            location = (TextView) v.findViewById(R.id.address_location);
            setDefault = (TextView) v.findViewById(R.id.action_set_default);
            edit = v.findViewById(R.id.action_edit);
            delete = v.findViewById(R.id.action_delete);
            actionContainer = v.findViewById(R.id.action_container);
            addressView = v.findViewById(R.id.item_address);
        }
    }

    /**
     * Receives the three row actions; each call passes the Address of the tapped row.
     */
    public interface AddressListener {

        void onDelete(Address address);

        void onEdit(Address address);

        void onSetDefault(Address address);
    }
}
