/*
 * Holds the customer list behind a RecyclerView adapter and reports one row more than it stores,
 * leaving the last position for a footer handled by subclasses. Every change method edits the list
 * and then calls notifyDataSetChanged, so the whole list rebinds.
 */
package com.kc.contact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.kc.contact.enity.CustomerBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public abstract class CustomerListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected ArrayList<CustomerBean> items = new ArrayList<>();

    /**
     * Stable ids are switched on, but getItemId returns the position, so an id follows a row's
     * place rather than its customer.
     */
    public CustomerListAdapter() {
        setHasStableIds(true);
    }

    public void add(CustomerBean item) {
        items.add(item);
        notifyDataSetChanged();
    }

    public void add(int position, CustomerBean item) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    /**
     * A null collection is ignored and triggers no rebind; refresh, by contrast, always clears and
     * rebinds.
     */
    public void addAll(Collection<? extends CustomerBean> collection) {
        if (collection != null) {
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }

    public void refresh(Collection<? extends CustomerBean> collection) {
        items.clear();
        if (collection != null) {
            items.addAll(collection);
        }
        notifyDataSetChanged();
    }
    public void addAll(CustomerBean... items) {
        addAll(Arrays.asList(items));
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void remove(CustomerBean object) {
        items.remove(object);
        notifyDataSetChanged();
    }

    public CustomerBean getItem(int position) {
        return items.get(position);
    }

    // one extra row for the footer
    @Override
    public int getItemCount() {
        // Example: 0 items give 1 row, the footer alone, and 3 items give 4.
        int count = items.size() == 0?1: 1 + items.size();
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
