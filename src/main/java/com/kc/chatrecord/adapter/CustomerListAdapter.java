/*
 * Holds the customer list in an ArrayList and tells the RecyclerView after each change. Every add,
 * remove, clear or refresh calls notifyDataSetChanged, so the whole list rebinds. Item ids are
 * stable and equal the position. The count includes one extra position after the last customer.
 */
package com.kc.chatrecord.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.kc.chatrecord.entity.CustomerBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public abstract class CustomerListAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    protected ArrayList<CustomerBean> items = new ArrayList<>();

    public CustomerListAdapter() {
        // With stable ids on, getItemId below supplies the position itself as the id.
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
     * A null collection is ignored and no rebind happens.
     */
    public void addAll(Collection<? extends CustomerBean> collection) {
        if (collection != null) {
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }
    /**
     * The list is always cleared and rebound, so passing null empties it.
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


    /**
     * ArrayList.remove matches with CustomerBean.equals, so the first bean with the same sort key
     * and the same last-contact time is removed; a bean with no last-contact time matches only
     * itself.
     */
    public void remove(CustomerBean item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Valid only for 0 to items.size() - 1; the footer position throws IndexOutOfBoundsException.
     */
    public CustomerBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // One more than the customers: the last position is CustomerGroupAdapter's footer.
        return items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
