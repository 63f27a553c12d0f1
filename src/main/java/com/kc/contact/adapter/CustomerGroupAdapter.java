/*
 * Binds customer rows into a RecyclerView list that ends in one footer row. Rows are grouped under
 * sticky headers keyed by the first character of each customer's sort key. The parent
 * CustomerListAdapter owns the item list and reports one more row than it holds. getItemViewType
 * marks that extra last row as the footer, onCreateViewHolder builds a footer or customer view
 * from the type, and onBindViewHolder fills only customer rows. Selection state lives on each
 * CustomerBean, is changed by the row checkbox or by setSelectedAll and setDesSelectedAll, and is
 * reported through OnSelectedListener, which must be set before any row is clicked.
 */
package com.kc.contact.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

public class CustomerGroupAdapter extends CustomerListAdapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * When true, rows show the selection checkbox in place of the detail icon. It is changed only
     * through setShowSelected, which rebinds every row.
     */
    private boolean showSelected;
    public OnSelectedListener onSelectedListener;

    /**
     * Background drawables for tag labels, used in turn by tag index.
     */
    private int[] colorArray = {
            R.drawable.cr_tag_one_bg,
            R.drawable.cr_tag_two_bg,
            R.drawable.cr_tag_three_bg,
            R.drawable.cr_tag_four_bg,
            R.drawable.cr_tag_five2_bg,
            R.drawable.cr_tag_six_bg};

    public CustomerGroupAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 comes from getItemViewType for every row but the last. Any other type, here the
        // footer's -2, gets the footer layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cr_item_customer, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cr_footer, parent, false);
            return new FootHolder(view);
        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows have nothing to bind, and the footer position lies one past the end of the
        // item list, so getItem must not be called for it.
        if (!(holder instanceof FootHolder)) {
            View itemView = holder.itemView;
            final CustomerBean customerBean = getItem(position);
            ImageView headView = (ImageView) itemView.findViewById(R.id.headview);
            TextView tx_name = (TextView) itemView.findViewById(R.id.tx_name);
            TextView tx_org = (TextView) itemView.findViewById(R.id.tx_org);
            TextView tx_lastcontact = (TextView) itemView.findViewById(R.id.tx_lastcontact);
            TextView tx_nextcontact = (TextView) itemView.findViewById(R.id.tx_nextcontact);
            View checkBoxLayout = itemView.findViewById(R.id.check_line);
            View ly_empty_tag = itemView.findViewById(R.id.ly_empty_tag);
            View iv_detail = itemView.findViewById(R.id.iv_detail);

            final FlowLayout flow_layout = (FlowLayout) itemView.findViewById(R.id.flow_layout);
            // Holders are recycled, so labels left by a previously bound customer must be removed
            // before this customer's tags are added.
            flow_layout.removeAllViews();

            final ImageView vCheckBox = (ImageView) itemView.findViewById(R.id.SelectorImageView);
            // Selection mode and the detail icon exclude each other: exactly one of the two views
            // is visible.
            if (showSelected) {
                checkBoxLayout.setVisibility(View.VISIBLE);
                iv_detail.setVisibility(View.GONE);
            } else {
                checkBoxLayout.setVisibility(View.GONE);
                iv_detail.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(customerBean.getName())) {
                StringUtils.setTextViewValue(customerBean.getName(), tx_name);
            } else {
                // With no name, the row falls back to the first stored phone entry.
                String phoneStr = customerBean.getPhone_meta_value();
                String phone = "";
                String shownNumber = "";
                if (!TextUtils.isEmpty(phoneStr)) {
                    // Only the first comma-separated entry is used; for example "a:123,b:456"
                    // becomes "a:123", and the field after the colon, "123", is the number.
                    phoneStr = phoneStr.split(",")[0];
                    if (phoneStr.contains(":")) {
                        // The -1 limit keeps a trailing empty field, so an entry such as "a:"
                        // gives an empty number rather than an index error.
                        phone = phoneStr.split(":", -1)[1];
                    } else {
                        phone = phoneStr;
                    }
                    // The hide setting is read as a string and parsed to an integer. Only the
                    // value 1 passes true to formatPhoneNumber; any other value passes false.
                    if (Integer.valueOf(WebConfig.getNumberHide(context)) == 1) {
                        shownNumber = StringUtils.formatPhoneNumber(true, phone);
                    } else {
                        shownNumber = StringUtils.formatPhoneNumber(false, phone);
                    }
                    StringUtils.setTextViewValue(shownNumber, tx_name);

                } else {
                    // Name and phone are both empty here, so the empty name is passed on to
                    // setTextViewValue.
                    StringUtils.setTextViewValue(customerBean.getName(), tx_name);
                }
            }
            StringUtils.setTextViewValue(customerBean.getCompany_name(), tx_org);
            // Without a last contact time, the fixed text 未联系 is shown. Otherwise the formatted
            // time is followed by the contact type name and 联系.
            if (TextUtils.isEmpty(customerBean.getLast_contact_time())) {
                tx_lastcontact.setText("未联系");
            } else {
                StringUtils.setTextViewValue(
                        DateUtils.convertTimeToFormat3(DateUtils.stringToDate(customerBean.getLast_contact_time()))
                                + customerBean.getLast_contact_type_name() + "联系", tx_lastcontact);
            }

            String nextContactTime = "";
            if (TextUtils.isEmpty(customerBean.getNext_contact_time())) {
                tx_nextcontact.setVisibility(View.GONE);
            } else {
                nextContactTime = DateUtils.convertTimeToFormat2(
                        DateUtils.stringToDate(customerBean.getNext_contact_time()));
                // A formatted time containing the 已逾期 marker is shown in red with no icon and
                // without the contact type. Other times get the contact type appended, the
                // colortoptwo colour and the icon at the start.
                if (nextContactTime.contains("已逾期")) {
                    tx_nextcontact.setTextColor(Color.parseColor("#ff0000"));
                    tx_nextcontact.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                } else {
                    nextContactTime += customerBean.getNext_contact_type() + "联系";
                    tx_nextcontact.setTextColor(context.getResources().getColor(R.color.colortoptwo));
                    Drawable drawable = context.getResources().getDrawable(R.drawable.zhong_icon);
                    tx_nextcontact.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                }
                tx_nextcontact.setVisibility(View.VISIBLE);
            }
            StringUtils.setTextViewValue(nextContactTime, tx_nextcontact);


            String tags = customerBean.getTags();
            if (TextUtils.isEmpty(tags)) {
                flow_layout.setVisibility(View.GONE);
                ly_empty_tag.setVisibility(View.VISIBLE);
            } else {
                ly_empty_tag.setVisibility(View.GONE);
                flow_layout.setVisibility(View.VISIBLE);
                // Each comma-separated tag becomes one label. Colours repeat every six tags, so
                // with eight tags the ones at i = 6 and 7 reuse the first two backgrounds.
                final String[] arr = tags.split(",");
                for (int i = 0; i < arr.length; i++) {
                    TextView label = buildLabel(arr[i], i, colorArray[i % colorArray.length]);
                    flow_layout.addView(label);
                }
            }


            // Clearing Glide first cancels any load still pending for this recycled ImageView, so
            // that load cannot later replace the launcher icon.
            if (TextUtils.isEmpty(customerBean.getFaceurl())) {
                Glide.clear(headView);
                headView.setImageResource(R.mipmap.ic_launcher);
            } else {
                Glide.with(context).load(customerBean.getFaceurl()).into(headView);
            }

            // The checkbox image follows the flag stored on the bean, so the selection survives
            // rebinding and recycling.
            if (customerBean.isSelected()) {
                vCheckBox.setImageResource(R.drawable.check_box);
            } else {
                vCheckBox.setImageResource(R.drawable.checkbox_empty);
            }
            // A tap flips the bean's flag and updates only this checkbox image, without rebinding.
            // The listener receives the new state.
            checkBoxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customerBean.setSelected(!customerBean.isSelected());
                    if (customerBean.isSelected()) {
                        vCheckBox.setImageResource(R.drawable.check_box);
                        onSelectedListener.onSelected(true);
                    } else {
                        vCheckBox.setImageResource(R.drawable.checkbox_empty);
                        onSelectedListener.onSelected(false);
                    }
                }
            });

            // A plain tap on the row is forwarded to onLongClick with the bound customer.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSelectedListener.onLongClick(customerBean);
                }
            });


            iv_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customerShow(customerBean.getId());
                }
            });


        }

    }

    /**
     * Opens the customer page under the "callrecrd" key. The address is the web host plus
     * CallRecordApi's customer_show path, with the customer id and the current hide setting
     * appended as id and hide parameters.
     */
    private void customerShow(String id) {

        ActivityHelper.startWebApp("callrecrd", WebConfig.getWebHost(context) + CallRecordApi.get().customer_show + "&id=" + id + "&hide=" + WebConfig.getNumberHide(context));

    }

    /**
     * Rows whose sort keys start with the same character share an id and so share a header; for
     * the sort key "Zhang" the id is 'Z', that is 90.
     */
    @Override
    public long getHeaderId(int position) {
        // The footer has no customer, so it gets -1 in place of a character id.
        if (position + 1 == getItemCount()) {
            return -1;
        } else {
            return getItem(position).getSortKey().charAt(0);
        }
    }

    /**
     * Every header uses the sort-head layout; its text is set in onBindHeaderViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cr_item_sort_head, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        itemView.setVisibility(View.VISIBLE);
        TextView mHead = (TextView) itemView.findViewById(R.id.mHead);
        // The header shows the sort key's first character, the one grouping uses.
        mHead.setText(String.valueOf(getItem(position).getSortKey().charAt(0)));
    }

    /**
     * Switches rows between selection mode and detail mode. notifyDataSetChanged rebinds every row
     * so the visibility change takes effect.
     */
    public void setShowSelected(boolean showSelected) {
        this.showSelected = showSelected;
        notifyDataSetChanged();
    }

    /**
     * Marks every customer selected and rebinds all rows. OnSelectedListener is not notified.
     */
    public void setSelectedAll() {
        for (CustomerBean customerBean : items) {
            customerBean.setSelected(true);
        }
        notifyDataSetChanged();

    }

    /**
     * Callback for row events. onSelected gets true when a row is checked and false when it is
     * unchecked, and onLongClick gets the customer of a tapped row.
     */
    public interface OnSelectedListener {
        public void onSelected(boolean isAdd);

        public void onLongClick(CustomerBean customerBean);

    }

    /**
     * Marker type for the footer row, which onBindViewHolder uses to skip binding.
     */
    class FootHolder extends RecyclerView.ViewHolder {

        public FootHolder(View itemView) {
            super(itemView);

        }
    }


    /**
     * Must be called before rows are clicked, since the click handlers call the listener without a
     * null check.
     */
    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * Clears every customer's selection flag and rebinds all rows, again without notifying the
     * listener.
     */
    public void setDesSelectedAll() {
        for (CustomerBean customerBean : items) {
            customerBean.setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * -2 tags the footer row and 1 tags customer rows; onCreateViewHolder relies on these values.
     */
    @Override
    public int getItemViewType(int position) {
        // the last position is the footer
        if (position + 1 == getItemCount()) {
            return -2;
        }
        return 1;
    }

    /**
     * Builds one white-text tag label. bgColor is a drawable resource id, not a colour value, and
     * position is stored as the view's tag.
     */
    private TextView buildLabel(String content, final int position, int bgColor) {
        // Inflated without a parent, so layout parameters are set explicitly below.
        TextView label = (TextView) View.inflate(context, R.layout.cr_item_flexbox_textview_layout, null);
        label.setBackgroundResource(bgColor);
        label.setText(content);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        label.setTextColor(Color.parseColor("#ffffff"));
        label.setClickable(true);
        // Labels wider than ten ems are cut with an ellipsis at the end.
        label.setMaxEms(10);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTag(position);
        // Padding is 2dp top and bottom and 6dp left and right, converted to pixels for the
        // current screen.
        int tb = (int) DeviceUtil.dpToPx(2, context);
        int lr = (int) DeviceUtil.dpToPx(6, context);
        label.setPadding(lr, tb, lr, tb);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(layoutParams);
        return label;
    }
}
