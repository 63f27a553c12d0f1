/*
 * Holds the customer list behind a RecyclerView adapter whose position 0 is reserved for a header.
 * It reports one row more than it stores and shifts item lookups by one. Change methods edit the
 * list and then call notifyDataSetChanged to rebind every row.
 */
package com.kc.contact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.kc.contact.enity.CustomerBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public abstract class CustomerListHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    protected ArrayList<CustomerBean> items = new ArrayList<>();

    public CustomerListHeaderAdapter() {
        setHasStableIds(true);
    }

    public void add(CustomerBean item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * position is an index into the item list, not an adapter position; the matching adapter
     * position is one higher.
     */
    public void add(int position, CustomerBean item) {
        items.add(position, item);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends CustomerBean> collection) {
        if (collection != null) {
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents. A null collection leaves the list empty, and the rows are still
     * rebound.
     */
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

    // position 0 is the header, so items start at position 1
    public CustomerBean getItem(int position) {
        // Adapter position 1 returns items[0], so position must be at least 1.
        return items.get(position-1 );
    }

    @Override
    public int getItemCount() {
        // 0 items give 1 row, the header alone, and 3 items give 4.
        int count = items.size() == 0?1: 1 + items.size();
        return count;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
