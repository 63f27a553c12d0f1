/*
 * Call-history list adapter that keeps its own copy of the records and fills recycled rows through
 * a ViewHolder. Each row shows the organization, the name or a formatted phone number, a formatted
 * call time, the area, call seconds, and an icon and text color chosen by the call type string "1"
 * to "4". The number-hiding setting read from WebConfig drives both how a number is formatted in
 * the row and the hide parameter sent to the detail page. That page opens through ActivityHelper
 * when the detail icon is tapped. addData appends and refresh replaces the list, and each then
 * notifies the view.
 */
package com.kc.contact.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kc.common.entry.CallRecordBean;
import com.kc.common.net.CallRecordApi;
import com.kc.common.util.ActivityHelper;
import com.kc.common.util.WebConfig;
import com.kc.contact.R;
import com.kc.common.util.DateUtils;
import com.kc.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通话记录列表适配器
 */
public class CallRecordAdapter extends BaseAdapter {


        /**
         * Owned list. The constructor and addData copy element references into it, so later
         * changes to the caller's list do not change what is shown.
         */
        private List<CallRecordBean> mDataList=new ArrayList<>();
        private Context context;

        public CallRecordAdapter(Context context, List<CallRecordBean> list) {
            mDataList.addAll(list);
            this.context=context;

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A null convertView means a fresh row, which is inflated once with its child views
            // looked up; recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.cr_item_record, parent, false);
                holder.bindView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CallRecordBean bean = mDataList.get(position);
            holder.mTx_org.setText(TextUtils.isEmpty(bean.getOrganization())?"":bean.getOrganization());
            // With no name, the number is formatted with hiding only when the stored hide setting
            // parses to 1.
            holder.mTx_number.setText(TextUtils.isEmpty(bean.getName())?StringUtils.formatPhoneNumber(Integer.valueOf(WebConfig.getNumberHide(context))==1,bean.getPhonenumber()):bean.getName());
            // An empty call time gives empty text instead of being parsed.
            holder.mTx_time.setText(TextUtils.isEmpty(bean.getCalltime())?"":DateUtils.convertTimeToFormat(DateUtils.stringToDate(bean.getCalltime())));
            //呼入、呼出、未接呼入、未接呼出
            switch (bean.getCalltype()){
               // Each case sets both the color and the icon because rows are recycled. A type
               // outside "1" to "4" leaves the color and icon of whatever record the row showed
               // before.
               case "1":
                   holder.mTx_number.setTextColor(Color.parseColor("#333333"));
                   holder.mIv_status.setImageResource(R.drawable.in);
                   break;
                case "2":
                    holder.mTx_number.setTextColor(Color.parseColor("#333333"));
                    holder.mIv_status.setImageResource(R.drawable.out);
                    break;
                // Type "3" is the only case drawn with red number text.
                case "3":
                    holder.mTx_number.setTextColor(Color.parseColor("#ff0000"));
                    holder.mIv_status.setImageResource(R.drawable.inx);
                    break;
                case "4":
                    holder.mTx_number.setTextColor(Color.parseColor("#333333"));
                    holder.mIv_status.setImageResource(R.drawable.outx);
                    break;
            }

            holder.mTx_address.setText(TextUtils.isEmpty(bean.getMobilearea())?"":bean.getMobilearea());
            StringUtils.setTextViewValue(bean.getCall_secs(),holder.mTx_sec);
            // The listener captures this bind's bean, so a recycled row opens the detail for the
            // record it now shows. The URL appends the number and the hide flag to the web host
            // plus the detail path.
            holder.mIv_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityHelper.startWebApp("callrecord",WebConfig.getWebHost(context)+ CallRecordApi.get().call_record_detail+"&number="+bean.getPhonenumber()+"&hide="+WebConfig.getNumberHide(context));
                }
            });
            return convertView;
        }

    /**
     * 添加数据
     * @param data
     */
    public void addData(List<CallRecordBean> data) {
        mDataList.addAll(data);
        notifyDataSetChanged();
        }

    /**
     * Clears first and then delegates to addData, so a single notifyDataSetChanged covers both the
     * removal and the new items.
     */
    public void refresh(List<CallRecordBean> data) {
        mDataList.clear();
        addData(data);
    }



        /**
         * Caches a row's child views so findViewById runs only when the row is inflated.
         */
        class ViewHolder{
            private TextView mTx_number;
            private TextView mTx_org;
            private ImageView mIv_status;
            private TextView mTx_time;
            private TextView mTx_address;
            private TextView mTx_company;
            private ImageView mIv_detail;
            private TextView mTx_sec;
            public void bindView(View view){
                mTx_number=(TextView)view.findViewById(R.id.tx_number);
                mTx_org=(TextView)view.findViewById(R.id.tx_org);
                mIv_status=(ImageView)view.findViewById(R.id.iv_status);
                mTx_time=(TextView)view.findViewById(R.id.tx_time);
                mTx_address=(TextView)view.findViewById(R.id.tx_address);
                mTx_company=(TextView)view.findViewById(R.id.tx_company);
                mIv_detail=(ImageView)view.findViewById(R.id.iv_detail);
                mTx_sec=(TextView)view.findViewById(R.id.tx_sec);
            }

        }

    }
