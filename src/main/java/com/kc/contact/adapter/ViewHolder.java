/*
 * Caches a row's child views by id, so findViewById runs once per id for each row. The holder
 * stores itself as the row's tag, and get reads it back when the ListView hands a row in for
 * reuse.
 */
package com.kc.contact.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row holder of {@link CommonAdapter}: keeps the row's views by id.
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    private ViewHolder(View convertView) {
        this.mConvertView = convertView;
        // get relies on this tag to find the holder again, so no other code may replace the row's
        // tag.
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself; the parent still
            // supplies the layout params.
            return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        }
        // A non-null convertView must come from this holder, with its tag set above.
        return (ViewHolder) convertView.getTag();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        // An id that is not found is stored as null and looked up again on the next call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so a wrong expected type fails with a ClassCastException where
        // the caller uses the view.
        return (V) view;
    }

    public View getConvertView() {
        return mConvertView;
    }
}
