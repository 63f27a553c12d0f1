/*
 * Adapts a list of strings to a list widget, inflating one df_item_telphone row per string. The
 * constructor copies the given list into its own, so later changes to the caller's list are not
 * seen. Item ids are simply the positions.
 */
package com.kc.call01.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.kc.call01.R;

import java.util.ArrayList;
import java.util.List;

public class TelPhoneAdapter extends BaseAdapter {
    private List<String> mDataList = new ArrayList<>();
    private Context mContext;

    public TelPhoneAdapter(List<String> dataList, Context context) {
        mDataList.addAll(dataList);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.df_item_telphone, parent, false);
        TextView textView = (TextView) convertView.findViewById(R.id.text);
        textView.setText(mDataList.get(position));
        return convertView;
    }
}
