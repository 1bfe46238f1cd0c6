/*
 * Shared base for RecyclerView adapters holding one list of items; every change made through
 * addItems, clear or replaceItems calls notifyDataSetChanged, so the whole list is rebound.
 */
package com.norronor.freebuy.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, G extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<G> {

    protected BaseActivity activity;
    protected Context context;
    protected LayoutInflater inflater;
    protected ItemClickListener<T> listener;
    /**
     * Created empty in the constructor and never reassigned; getItems returns this same list, and
     * changes made through it are not announced to the view.
     */
    private List<T> items;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }

    /**
     * activity stays null until this is called.
     */
    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        this.listener = listener;
    }

    public void setItemClickListener(ItemClickListener<T> listener) {
        setOnItemClickListener(listener);
    }

    public void setListener(ItemClickListener<T> listener) {
        setOnItemClickListener(listener);
    }

    public void setData(List<T> list) {
        replaceItems(list);
    }

    public void addData(List<T> list) {
        addItems(list);
    }

    public void addItems(List<T> list) {
        // The passed list must not be null, since ArrayList.addAll throws on null.
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    public T getItem(int i) {
        // Throws IndexOutOfBoundsException for positions outside 0 to size minus 1.
        return items.get(i);
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Clears and then appends, so each replacement sends two full notifications.
     */
    public void replaceItems(List<T> items) {
        this.items.clear();
        addItems(items);
    }

    public List<T> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public interface ItemClickListener<T> {

        void onItemClick(T item);

    }

}
