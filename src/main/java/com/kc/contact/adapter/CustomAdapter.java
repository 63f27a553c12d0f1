/*
 * Customer list adapter that fills each row with a display name, company, last and next contact
 * summaries, a wrapped set of colored tag labels and an avatar loaded with Glide. The name falls
 * back to the first number in a comma-separated phone field, masked according to the number-hiding
 * setting. Tags come from a comma-separated string, and each becomes a label from buildLabel that
 * cycles through six background drawables. The detail icon opens a web page for the customer id
 * through ActivityHelper. addAll and refreshData both replace the owned list and notify the view;
 * getData returns that same list instance.
 */
package com.kc.contact.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kc.common.net.CallRecordApi;
import com.kc.common.util.ActivityHelper;
import com.kc.common.util.WebConfig;
import com.kc.contact.R;
import com.kc.contact.enity.CustomerBean;
import com.kc.common.util.DateUtils;
import com.kc.common.util.DeviceUtil;
import com.kc.common.util.StringUtils;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class CustomAdapter extends BaseAdapter {


        /**
         * Owned list. The constructor copies the caller's elements in, and getData hands this
         * instance out, so callers can change it directly.
         */
        private List<CustomerBean> mDataList=new ArrayList<>();
        private Context context;
        public CustomAdapter(Context context, List<CustomerBean> list) {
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
            ViewHolder holder = null;
            // The row is inflated and its holder bound only for a fresh row; a recycled row reuses
            // the holder from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.cr_item_customer, parent, false);
                holder = new ViewHolder();
                holder.bindViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CustomerBean bean = mDataList.get(position);
            if(!TextUtils.isEmpty(bean.getName())) {
                StringUtils.setTextViewValue(bean.getName(), holder.mTx_name);
            }else{
                // The phone field holds comma-separated entries, each of which may be
                // "label:number". For example, "a:123,b:456" takes the first entry "a:123" and
                // yields "123"; an entry with no colon is used whole.
                String phoneStr = bean.getPhone_meta_value();
                if(!TextUtils.isEmpty(phoneStr)){
                    String first = phoneStr.split(",")[0];
                    String phone="";
                    // A limit of -1 keeps trailing empty parts, so "a:" yields an empty number
                    // instead of an out-of-range index.
                    if(first.contains(":")){ phone = first.split(":", -1)[1];
                    }
                    else{ phone = first;}
                    StringUtils.setTextViewValue(StringUtils.formatPhoneNumber(Integer.valueOf(WebConfig.getNumberHide(context))==1,phone),holder.mTx_name);
                }else{
                    // When both the name and the phone field are empty, the empty name is passed
                    // on to the setter.
                    StringUtils.setTextViewValue(bean.getName(),holder.mTx_name);
                }
            }
            StringUtils.setTextViewValue(bean.getCompany_name(), holder.mTx_org);
            // A missing last-contact time shows "未联系"; otherwise the formatted time is followed by
            // the contact type name.
            if(TextUtils.isEmpty(bean.getLast_contact_time())){
                holder.mTx_lastcontact.setText("未联系");
            }else{
                //显示最后联系时间和类型
                StringUtils.setTextViewValue(DateUtils.convertTimeToFormat3(DateUtils.stringToDate(bean.getLast_contact_time()))+bean.getLast_contact_type_name()+"联系",holder.mTx_lastcontact);
            }
            // Stays empty when there is no next-contact time, so the setter after this block
            // receives an empty string for a hidden view.
            String nextContact = "";
            if(TextUtils.isEmpty(bean.getNext_contact_time())){
                holder.mTx_nextcontact.setVisibility(View.GONE);
            }else{
                nextContact= DateUtils.convertTimeToFormat2(DateUtils.stringToDate(bean.getNext_contact_time()));
                // Overdue text is shown in red with no icon and without the contact type.
                // Otherwise the type is appended, the theme color is used and the icon is drawn at
                // the start. Both branches set the color and the drawable because the row may be
                // recycled.
                if(nextContact.contains("已逾期")){
                    holder.mTx_nextcontact.setTextColor(Color.parseColor("#ff0000"));
                    holder.mTx_nextcontact.setCompoundDrawablesRelativeWithIntrinsicBounds(null ,null,null,null);

                }else{
                    nextContact=nextContact+bean.getNext_contact_type()+"联系";
                    holder.mTx_nextcontact.setTextColor(context.getResources().getColor(R.color.colortoptwo));
                    Drawable drawable = context.getResources().getDrawable( R.drawable.zhong_icon);
                    holder.mTx_nextcontact.setCompoundDrawablesRelativeWithIntrinsicBounds( drawable ,null,null,null);
                }
                holder.mTx_nextcontact.setVisibility(View.VISIBLE);
            }
            StringUtils.setTextViewValue(nextContact,holder.mTx_nextcontact);
            String tags = bean.getTags();
            // Labels from the previously shown customer are removed first, since the FlowLayout is
            // reused along with the row.
            holder.mFlowLayout.removeAllViews();
            if(TextUtils.isEmpty(tags)){
                holder.mFlowLayout.setVisibility(View.GONE);
                holder.mEmptyTags.setVisibility(View.VISIBLE);
            }else{
                holder.mEmptyTags.setVisibility(View.GONE);
                holder.mFlowLayout.setVisibility(View.VISIBLE);
                String[] split = tags.split(",");
                for(int index=0;index<split.length;index++){
                    // The background cycles by index modulo the six drawables, so the seventh tag
                    // (index 6) reuses the first one.
                    holder.mFlowLayout.addView(buildLabel(split[index],index,colorArray[index%(colorArray.length)]));
                }
            }
            // Glide.clear cancels any load still pending for this recycled view, so an earlier
            // customer's avatar cannot overwrite the placeholder.
            if(TextUtils.isEmpty(bean.getFaceurl())){
                Glide.clear(holder.mHeadview);
                holder.mHeadview.setImageResource(R.mipmap.ic_launcher);
            }else{
                Glide.with(context).load(bean.getFaceurl()).into(holder.mHeadview);
            }
            // The id is read from the list at this bind's position when the tap happens, not when
            // the row is bound.
            holder.mDetailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customerShow(mDataList.get(position).getId());
                }
            });
            return convertView;
        }

        /**
         * The URL is the web host plus the customer show path, with the id and the current
         * number-hiding setting appended.
         */
        private void customerShow(String id){
            ActivityHelper.startWebApp("callrecrd",WebConfig.getWebHost(context)+ CallRecordApi.get().customer_show+"&id="+id+"&hide="+WebConfig.getNumberHide(context));
        }
        class ViewHolder{
            private ImageView mHeadview;
            private TextView mTx_name;
            private TextView mTx_org;
            private TextView mTx_lastcontact;
            private TextView mTx_nextcontact;
            private View mEmptyTags;
            private FlowLayout mFlowLayout;
            private View mDetailView;
            private void bindViews(View view)
            {

                mHeadview=(ImageView) view.findViewById(R.id.headview);
                mTx_name=(TextView) view.findViewById(R.id.tx_name);
                mTx_org=(TextView) view.findViewById(R.id.tx_org);
                mTx_lastcontact=(TextView) view.findViewById(R.id.tx_lastcontact);
                mTx_nextcontact=(TextView) view.findViewById(R.id.tx_nextcontact);
                mEmptyTags=  view.findViewById(R.id.ly_empty_tag);
                mFlowLayout= (FlowLayout) view.findViewById(R.id.flow_layout);
                mDetailView=view.findViewById(R.id.iv_detail);
            }

        }
        /**
         * Tag backgrounds, chosen by tag position modulo the array length.
         */
        private   int[] colorArray = {R.drawable.cr_tag_one_bg, R.drawable.cr_tag_two_bg, R.drawable.cr_tag_three_bg, R.drawable.cr_tag_four_bg, R.drawable.cr_tag_five2_bg,  R.drawable.cr_tag_six_bg};

        /**
         * 设置多个customerAdapter的数据
         * @param data customerAdapter的数据
         */
        public void addAll(ArrayList<CustomerBean> data) {
            // Replaces the list contents, the same as refreshData except that it accepts only an
            // ArrayList.
            mDataList.clear();
            mDataList.addAll(data);
            notifyDataSetChanged() ;
        }
        /**
         * Returns the live list; changes made through it appear only after notifyDataSetChanged.
         */
        public List<CustomerBean> getData() {
            return mDataList;
        }
        public void refreshData(List<CustomerBean> data){
            mDataList.clear();
            mDataList.addAll(data);
            notifyDataSetChanged();
        }


        /**
         * Inflates a label from the tag layout, then applies the background, white 10sp text, a
         * ten-em width limit with an end ellipsis, padding converted from dp and wrap-content
         * layout params. The position argument is stored only as the view tag.
         */
        private TextView buildLabel(String name, final int position,int resColor) {
            TextView label = (TextView) View.inflate(context, R.layout.cr_item_flexbox_textview_layout, null);
            label.setBackgroundResource(resColor);
            label.setText(name);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
            label.setTextColor(Color.parseColor(TEXT_COLOR_CLOLR));
            label.setClickable(true);
            label.setTag(position);
            label.setMaxEms(TAG_MAX_LENGTH);
            label.setEllipsize(TextUtils.TruncateAt.END);
            // The dp values are converted with DeviceUtil, and the int cast truncates, so a result
            // of 5.25 px becomes 5.
            int verticalPadding = (int) DeviceUtil.dpToPx(TAG_HEIGHT_PADDING, context);
            int horizontalPadding = (int) DeviceUtil.dpToPx(TAG_HORIZONTAL_PADDING, context);
            label.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            label.setLayoutParams(lp);
            return label;
        }
        /**
         * Label text size, applied in sp units.
         */
        private static final float TEXT_SIZE = 10F;
        /**
         * 标签最大长度
         */
        private static final int TAG_MAX_LENGTH = 10;
        /**
         * 标签默认文字颜色
         */
        private static final String TEXT_COLOR_CLOLR = "#ffffff";
        /**
         * 标签默认水平内间距
         */
        private static final float TAG_HORIZONTAL_PADDING = 6F;

        /**
         * 标签默认高度内间距
         */
        private static final float TAG_HEIGHT_PADDING = 2F;
}
