/*
 * Binds customer records to a RecyclerView list grouped under sticky headers, and lets rows be
 * picked in a multi-select mode. Each row shows a name (or a formatted phone number when the name
 * is empty), company, last and next contact, coloured tag chips and an avatar. Grouping comes from
 * the first character of each sort key, so the items must already be ordered by that character for
 * each group to appear once. The storage and the extra footer position come from
 * CustomerListAdapter. Selection state lives on each CustomerBean and is reported through
 * OnSelectedListener, which must be set before any row is tapped.
 */
package com.kc.chatrecord.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.kc.chatrecord.R;
import com.kc.chatrecord.entity.CustomerBean;
import com.kc.chatrecord.util.DateUtils;
import com.kc.common.net.CallRecordApi;
import com.kc.common.util.ActivityHelper;
import com.kc.common.util.DeviceUtil;
import com.kc.common.util.StringUtils;
import com.kc.common.util.WebConfig;
import com.nex3z.flowlayout.FlowLayout;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

/**
 * Customer list with sticky headers grouped by the first character of each sort key. The position
 * after the last customer is bound as the footer.
 */
public class CustomerGroupAdapter extends CustomerListAdapter implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * When true, rows show the checkbox line and hide the detail arrow; changed only through
     * setShowSelected, which rebinds every row.
     */
    private boolean showSelected;
    /**
     * Called on checkbox toggles and row taps without a null check, so it must be set before the
     * list is shown.
     */
    public OnSelectedListener onSelectedListener;
    /**
     * Tag chip backgrounds, cycled by tag index modulo the array length.
     */
    private int[] colorArray = {R.drawable.cr_tag_one_bg, R.drawable.cr_tag_two_bg, R.drawable.cr_tag_three_bg, R.drawable.cr_tag_four_bg, R.drawable.cr_tag_five2_bg, R.drawable.cr_tag_six_bg};

    /**
     * The inherited context is used for resources, Glide, WebConfig and DeviceUtil, so it must not
     * be null.
     */
    public CustomerGroupAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 1 for customers and -2 for the footer; any type other than 1
        // gets the footer layout.
        if (viewType == 1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ct_item_customer, parent, false);
            // Customer rows need no fields of their own: every view is looked up again on each
            // bind.
            return new RecyclerView.ViewHolder(itemView) {
            };
        } else {
            View footView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ct_footer, parent, false);
            return new FootHolder(footView);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The footer position has no bean, and getItem would throw for it, so it is skipped.
        if (!(holder instanceof FootHolder)) {
            View itemView = holder.itemView;
            final CustomerBean customerBean = getItem(position);
            ImageView faceView = (ImageView) itemView.findViewById(R.id.headview);
            TextView nameView = (TextView) itemView.findViewById(R.id.tx_name);
            TextView companyView = (TextView) itemView.findViewById(R.id.tx_org);
            TextView lastContactView = (TextView) itemView.findViewById(R.id.tx_lastcontact);
            TextView tvNextContact = (TextView) itemView.findViewById(R.id.tx_nextcontact);
            View checkLineView = itemView.findViewById(R.id.check_line);
            View ivNoTag = itemView.findViewById(R.id.ly_empty_tag);
            View detailView = itemView.findViewById(R.id.iv_detail);
            FlowLayout flTag = (FlowLayout) itemView.findViewById(R.id.flow_layout);
            // Holders are recycled, so chips from the previous bean must be removed before adding
            // this bean's tags.
            flTag.removeAllViews();
            final ImageView vCheckBox = (ImageView) itemView.findViewById(R.id.SelectorImageView);
            // The selection line and the detail arrow are never shown together.
            if (showSelected) {
                checkLineView.setVisibility(View.VISIBLE);
                detailView.setVisibility(View.GONE);
            } else {
                checkLineView.setVisibility(View.GONE);
                detailView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(customerBean.getName())) {
                StringUtils.setTextViewValue(customerBean.getName(), nameView);
            } else {

                // With no name, the first comma-separated phone entry is shown; for "a:123,b:456"
                // the entry is "a:123" and the part after the colon, "123", is used.
                String phone_meta_value = customerBean.getPhone_meta_value();
                if (!TextUtils.isEmpty(phone_meta_value)) {
                    String[] phone_meta_values = phone_meta_value.split(",");
                    String phone = phone_meta_values[0];
                    if (phone.contains(":")) {
                        phone = phone.split(":", -1)[1];
                    }
                    String result = "";
                    // The stored number-hide setting is parsed as an integer and only the value 1
                    // passes true to formatPhoneNumber.
                    if (Integer.valueOf(WebConfig.getNumberHide(context)) == 1) {
                        result = StringUtils.formatPhoneNumber(true, phone);
                    } else {
                        result = StringUtils.formatPhoneNumber(false, phone);
                    }
                    StringUtils.setTextViewValue(result, nameView);
                } else {
                    // Name and phone are both empty, so the empty name is passed through as is.
                    StringUtils.setTextViewValue(customerBean.getName(), nameView);
                }
            }
            StringUtils.setTextViewValue(customerBean.getCompany_name(), companyView);
            // With no last-contact time a fixed "not contacted" label is shown; otherwise the
            // formatted time, the contact type name and a fixed suffix are joined.
            if (TextUtils.isEmpty(customerBean.getLast_contact_time())) {
                lastContactView.setText("未联系");
            } else {
                StringUtils.setTextViewValue(DateUtils.convertTimeToFormat3(DateUtils.stringToDate(customerBean.getLast_contact_time())) + customerBean.getLast_contact_type_name() + "联系", lastContactView);
            }
            String nextContactTime = "";
            // An empty next-contact time hides the view; nextContactTime then stays empty and is
            // still written below.
            if (TextUtils.isEmpty(customerBean.getNext_contact_time())) {
                tvNextContact.setVisibility(View.GONE);
            } else {
                nextContactTime = DateUtils.convertTimeToFormat2(DateUtils.stringToDate(customerBean.getNext_contact_time()));
                // Overdue text is shown in red with no icon and without the contact type; other
                // times get the type, the suffix, the theme colour and a leading icon.
                if (nextContactTime.contains("已逾期")) {
                    tvNextContact.setTextColor(Color.parseColor("#ff0000"));
                    tvNextContact.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                } else {
                    nextContactTime += customerBean.getNext_contact_type() + "联系";
                    tvNextContact.setTextColor(context.getResources().getColor(R.color.colortoptwo));
                    tvNextContact.setCompoundDrawablesRelativeWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.zhong_icon), null, null, null);
                }
                tvNextContact.setVisibility(View.VISIBLE);
            }

            // Runs in both branches, so a hidden view also has its old text cleared.
            StringUtils.setTextViewValue(nextContactTime, tvNextContact);
            String contactTags = customerBean.getTags();
            if (TextUtils.isEmpty(contactTags)) {
                flTag.setVisibility(View.GONE);
                ivNoTag.setVisibility(View.VISIBLE);
            } else {
                ivNoTag.setVisibility(View.GONE);
                flTag.setVisibility(View.VISIBLE);
                // Each comma-separated tag becomes one chip; its colour comes from the tag's
                // position.
                String[] tags = contactTags.split(",");
                for (int i = 0; i < tags.length; i++) {
                    // The seventh tag (i = 6) wraps back to the first background because the array
                    // holds six entries.
                    flTag.addView(buildLabel(tags[i], i, colorArray[i % colorArray.length]));
                }
            }

            // An empty avatar URL falls back to the launcher icon instead of a Glide load.
            if (TextUtils.isEmpty(customerBean.getFaceurl())) {
                faceView.setImageResource(R.mipmap.ic_launcher);
            } else {
                Glide.with(context).load(customerBean.getFaceurl()).into(faceView);
            }
            // The checkbox image is restored from the bean, since the holder may still show
            // another bean's state.
            if (customerBean.isSelected()) {
                vCheckBox.setImageResource(R.drawable.check_box); /*这里是正确图标*/
            } else {
                vCheckBox.setImageResource(R.drawable.checkbox_empty); /*这里是空图标*/
            }
            checkLineView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flips the flag on the bean stored in the adapter's list, so the choice
                    // survives rebinding and shows in setSelectedAll/setDesSelectedAll.
                    customerBean.setSelected(!customerBean.isSelected());
                    if (customerBean.isSelected()) {
                        vCheckBox.setImageResource(R.drawable.check_box); /*这里是正确图标*/
                        onSelectedListener.onSelected(true);
                    } else {
                        vCheckBox.setImageResource(R.drawable.checkbox_empty); /*这里是空图标*/
                        onSelectedListener.onSelected(false);
                    }
                }
            });
            // A plain tap on the row reports the bean through onLongClick.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSelectedListener.onLongClick(customerBean);
                }
            });

            // The detail arrow opens the customer page for this bean's id.
            detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customerShow(customerBean.getId());
                }
            });
        }
    }

    /**
     * Appends id and the current number-hide setting as query parameters to the host plus the API
     * path, then opens it as a web page under the "chatrecord" module.
     */
    private void customerShow(String id) {
        String url = WebConfig.getWebHost(context) + CallRecordApi.get().customer_show + "&id=" + id + "&hide=" + WebConfig.getNumberHide(context);
        ActivityHelper.startWebApp("chatrecord", url);
    }

    /**
     * Marker type only: onBindViewHolder uses instanceof FootHolder to tell the footer apart.
     */
    class FootHolder extends RecyclerView.ViewHolder {

        public FootHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // The footer position gets -1, which no character code can equal, so it never joins a
        // customer group.
        if (position + 1 == getItemCount()) {
            return -1;
        } else {
            // Rows whose sort keys start with the same character share one header id; "Alice" and
            // "Adam" both give 65. An empty or null sort key throws here.
            return getItem(position).getSortKey().charAt(0);
        }

    }

    /**
     * Header views hold only the text field looked up during binding, so a bare holder is enough.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ct_item_sort_head, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        // Headers are recycled views, so visibility is set explicitly on every bind.
        view.setVisibility(View.VISIBLE);
        TextView tv = (TextView) view.findViewById(R.id.mHead);
        CustomerBean customerBean = getItem(position);
        // The header shows the whole sort key of the row it is bound for, not only the first
        // character used for grouping.
        tv.setText(String.valueOf(customerBean.getSortKey()));

    }

    /**
     * Rebinds every row so the checkbox and detail views swap visibility.
     */
    public void setShowSelected(boolean show) {
        this.showSelected = show;
        notifyDataSetChanged();
    }

    /**
     * Marks every stored bean and rebinds; the listener is not called here.
     */
    public void setSelectedAll() {
        for (Object contact : items) {
            ((CustomerBean) contact).setSelected(true);
        }
        notifyDataSetChanged();

    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * onSelected receives the new state after a checkbox toggle; onLongClick receives the tapped
     * row's bean.
     */
    public interface OnSelectedListener {
        void onSelected(boolean flag);

        void onLongClick(CustomerBean info);
    }

    /**
     * Clears every bean's flag and rebinds, again without calling the listener.
     */
    public void setDesSelectedAll() {
        for (Object contact : items) {
            ((CustomerBean) contact).setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * The last position is always the footer, because getItemCount adds one to the customer count.
     */
    @Override
    public int getItemViewType(int position) {

        if (position + 1 == getItemCount()) {
            return -2;
        }
        return 1;
    }

    /**
     * 创建标签
     *
     * @param text     标签文本
     * @param index    标签下标
     * @param colorRes 标签背景资源
     * @return 标签视图
     */
    private TextView buildLabel(String text, int index, int colorRes) {

        // Inflated without a parent, so layout parameters are assigned explicitly below before the
        // chip goes into the FlowLayout.
        TextView label = (TextView) View.inflate(context, R.layout.cr_item_flexbox_textview_layout, null);
        label.setBackgroundResource(colorRes);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        label.setTextColor(Color.parseColor("#ffffff"));
        label.setClickable(true);
        // Long tags are limited to about ten characters' width and end in an ellipsis.
        label.setMaxEms(10);
        label.setEllipsize(TextUtils.TruncateAt.END);
        // The chip keeps its tag index as its view tag.
        label.setTag(index);

        //设置标签的内边距
        int paddingV = (int) DeviceUtil.dpToPx(2, context);
        // Vertical padding is 2dp and horizontal 6dp, converted to pixels for the current screen
        // density.
        int paddingH = (int) DeviceUtil.dpToPx(6, context);
        label.setPadding(paddingH, paddingV, paddingH, paddingV);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(lp);

        return label;
    }
}
