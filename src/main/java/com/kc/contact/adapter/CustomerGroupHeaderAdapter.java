/*
 * Binds customer rows into a RecyclerView list whose first row is a header view supplied by the
 * caller. Sticky section headers are keyed by the first character of each customer's sort key. The
 * parent CustomerListHeaderAdapter reports one more row than it holds and maps adapter position p
 * to item p - 1. getItemViewType marks position 0 as the header, onCreateViewHolder wraps the view
 * given to addHeaderView in a HeaderHolder, and onBindViewHolder fills every later position.
 * Selection is stored on each CustomerBean and reported through OnSelectedListener, which also
 * receives taps on the header's three areas; addHeaderView must be called before the list creates
 * its first row.
 */
package com.kc.contact.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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

public class CustomerGroupHeaderAdapter extends CustomerListHeaderAdapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Shows or hides the row checkbox. The detail icon is left visible either way.
     */
    private boolean showSelected;
    public OnSelectedListener onSelectedListener;
    /**
     * Tag label backgrounds, chosen by tag index modulo the array length.
     */
    private int[] colorArray = {
            R.drawable.cr_tag_one_bg,
            R.drawable.cr_tag_two_bg,
            R.drawable.cr_tag_three_bg,
            R.drawable.cr_tag_four_bg,
            R.drawable.cr_tag_five2_bg,
            R.drawable.cr_tag_six_bg};
    /**
     * Header view supplied by addHeaderView and shown at position 0; it stays null until that
     * call.
     */
    private View mHeaderView;

    public CustomerGroupHeaderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -2 is returned by getItemViewType only for position 0. The header view must already be
        // set, since a ViewHolder rejects a null view.
        if (viewType == -2) {
            return new HeaderHolder(mHeaderView) {
            };
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cr_item_customer, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row needs no binding; its click handlers are set once in the HeaderHolder
        // constructor.
        if (position == 0) {
            View itemView = holder.itemView;

        } else {
            View itemView = holder.itemView;
            // getItem subtracts one, so position 1 binds the first customer.
            final CustomerBean customerBean = getItem(position);
            ImageView headView = (ImageView) itemView.findViewById(R.id.headview);
            TextView tx_name = (TextView) itemView.findViewById(R.id.tx_name);
            TextView tx_org = (TextView) itemView.findViewById(R.id.tx_org);
            final FlowLayout flow_layout = (FlowLayout) itemView.findViewById(R.id.flow_layout);
            TextView tx_lastcontact = (TextView) itemView.findViewById(R.id.tx_lastcontact);

            TextView tx_nextcontact = (TextView) itemView.findViewById(R.id.tx_nextcontact);
            View iv_detail = itemView.findViewById(R.id.iv_detail);
            View checkBoxLayout = itemView.findViewById(R.id.check_line);
            View ly_empty_tag = itemView.findViewById(R.id.ly_empty_tag);

            final ImageView vCheckBox = (ImageView) itemView.findViewById(R.id.SelectorImageView);
            // Only the checkbox visibility follows selection mode here.
            if (showSelected) {
                checkBoxLayout.setVisibility(View.VISIBLE);
            } else {
                checkBoxLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(customerBean.getName())) {
                StringUtils.setTextViewValue(customerBean.getName(), tx_name);
            } else {
                // With no name, the first stored phone entry is shown in its place.
                String phoneStr = customerBean.getPhone_meta_value();
                String phone = "";
                String shownNumber = "";
                if (!TextUtils.isEmpty(phoneStr)) {
                    // Example: "a:123,b:456" keeps "a:123", and the field after the colon gives
                    // the number "123".
                    phoneStr = phoneStr.split(",")[0];
                    if (phoneStr.contains(":")) {
                        // The -1 limit keeps a trailing empty field, so "a:" yields an empty
                        // number instead of an index error.
                        phone = phoneStr.split(":", -1)[1];
                    } else {
                        phone = phoneStr;
                    }
                    // Only a parsed hide setting of 1 passes true to formatPhoneNumber.
                    if (Integer.valueOf(WebConfig.getNumberHide(context)) == 1) {
                        shownNumber = StringUtils.formatPhoneNumber(true, phone);
                    } else {
                        shownNumber = StringUtils.formatPhoneNumber(false, phone);
                    }
                    StringUtils.setTextViewValue(shownNumber, tx_name);

                } else {
                    // Neither name nor phone is present, so the empty name is written.
                    StringUtils.setTextViewValue(customerBean.getName(), tx_name);
                }
            }


            StringUtils.setTextViewValue(customerBean.getCompany_name(), tx_org);
            // No last contact time shows the fixed 未联系 text; otherwise the time, the contact type
            // name and 联系 are joined.
            if (TextUtils.isEmpty(customerBean.getLast_contact_time())) {
                tx_lastcontact.setText("未联系");
            } else {
                StringUtils.setTextViewValue(
                        DateUtils.convertTimeToFormat3(DateUtils.stringToDate(customerBean.getLast_contact_time()))
                                + customerBean.getLast_contact_type_name() + "联系", tx_lastcontact);
            }

            // Starts empty so a recycled view's old text is overwritten even when there is no next
            // contact time.
            String nextContactTime = "";
            if (TextUtils.isEmpty(customerBean.getNext_contact_time())) {
                tx_nextcontact.setVisibility(View.GONE);
            } else {
                nextContactTime = DateUtils.convertTimeToFormat2(
                        DateUtils.stringToDate(customerBean.getNext_contact_time()));
                // Times marked 已逾期 turn red with no icon and no contact type. Others get the
                // contact type, the colortoptwo colour and the leading icon.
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
            // Recycled holders keep their old labels, so they are removed before new ones are
            // added.
            flow_layout.removeAllViews();
            if (TextUtils.isEmpty(tags)) {
                flow_layout.setVisibility(View.GONE);
                ly_empty_tag.setVisibility(View.VISIBLE);
            } else {
                ly_empty_tag.setVisibility(View.GONE);
                flow_layout.setVisibility(View.VISIBLE);
                String[] arr = tags.split(",");
                for (int i = 0; i < arr.length; i++) {
                    // Writes the tag count, palette size and current index at error level under
                    // CustomerTags for every tag.
                    Log.e("CustomerTags", arr.length + "   " + colorArray.length + "   " + i);
                    // With six backgrounds, tag index 6 reuses background 0 and index 7 reuses
                    // background 1.
                    TextView label = buildLabel(arr[i], i, colorArray[i % colorArray.length]);
                    flow_layout.addView(label);
                }
            }


            // Clearing Glide cancels a pending load on this recycled ImageView so it cannot
            // overwrite the launcher icon.
            if (TextUtils.isEmpty(customerBean.getFaceurl())) {
                Glide.clear(headView);
                headView.setImageResource(R.mipmap.ic_launcher);
            } else {
                Glide.with(context).load(customerBean.getFaceurl()).into(headView);
            }

            // The image follows the flag stored on the bean, so the selection survives rebinding.
            if (customerBean.isSelected()) {
                vCheckBox.setImageResource(R.drawable.check_box);
            } else {
                vCheckBox.setImageResource(R.drawable.checkbox_empty);
            }
            // Flips the bean's flag, redraws only this checkbox and reports the new state to the
            // listener.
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

            // A plain tap on the row goes to onLongClick with the bound customer.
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
     * Opens the "callrecrd" web app at the host plus the customer_show path, with the customer id
     * and the hide setting appended.
     */
    private void customerShow(String id) {
        ActivityHelper.startWebApp("callrecrd", WebConfig.getWebHost(context) + CallRecordApi.get().customer_show + "&id=" + id + "&hide=" + WebConfig.getNumberHide(context));

    }

    /**
     * Position 0 is the header row and gets -1. Other rows use the sort key's first character; for
     * "Li" that is 'L', that is 76.
     */
    @Override
    public long getHeaderId(int position) {
        if (position == 0) {
            return -1;
        } else {
            return getItem(position).getSortKey().charAt(0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // All section headers use the sort-head layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cr_item_sort_head, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        itemView.setVisibility(View.VISIBLE);
        TextView mHead = (TextView) itemView.findViewById(R.id.mHead);
        // The text is the same character getHeaderId uses, so the label matches its group.
        mHead.setText(String.valueOf(getItem(position).getSortKey().charAt(0)));
    }

    /**
     * Rebinds every row so the checkbox visibility follows the new mode.
     */
    public void setShowSelected(boolean showSelected) {
        this.showSelected = showSelected;
        notifyDataSetChanged();
    }

    /**
     * Marks every customer selected and rebinds all rows; the listener is not told.
     */
    public void setSelectedAll() {
        for (CustomerBean customerBean : items) {
            customerBean.setSelected(true);
        }
        notifyDataSetChanged();

    }

    /**
     * Callback for row and header events. onHeaderClcik receives 0, 1 or 2 for the three header
     * areas.
     */
    public interface OnSelectedListener {
        public void onSelected(boolean isAdd);

        public void onLongClick(CustomerBean customerBean);


        public void onHeaderClcik(int position);

    }


    /**
     * Must be set before any tap, since handlers call it without a null check.
     */
    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * Only stores the view; it is used when a type -2 holder is next created, so call this before
     * the list creates its first row.
     */
    public void addHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    /**
     * Builds one white-text tag label; bgColor is a drawable resource id, and position becomes the
     * view's tag.
     */
    private TextView buildLabel(String content, final int position, int bgColor) {
        TextView label = (TextView) View.inflate(context, R.layout.cr_item_flexbox_textview_layout, null);
        label.setBackgroundResource(bgColor);
        label.setText(content);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        label.setTextColor(Color.parseColor("#ffffff"));
        label.setClickable(true);
        label.setTag(position);
        label.setMaxEms(10);
        label.setEllipsize(TextUtils.TruncateAt.END);
        // Padding is 2dp vertically and 6dp horizontally, converted to pixels.
        int tb = (int) DeviceUtil.dpToPx(2, context);
        int lr = (int) DeviceUtil.dpToPx(6, context);
        label.setPadding(lr, tb, lr, tb);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(layoutParams);
        return label;
    }

    @Override
    public int getItemViewType(int position) {
        // position 0 holds the header view
        if (position == 0) {
            // -2 marks the header row; onCreateViewHolder checks for this value.
            return -2;
        } else {
            return 1;
        }


    }


    /**
     * Holder for the header row. The header view must contain rl_appo, rl_own and rl_share, whose
     * taps call onHeaderClcik with 0, 1 and 2.
     */
    class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.rl_appo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at tap time, so a listener set after this holder
                    // was built is still used.
                    onSelectedListener.onHeaderClcik(0);
                }
            });
            itemView.findViewById(R.id.rl_own).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onSelectedListener.onHeaderClcik(1);
                }
            });
            itemView.findViewById(R.id.rl_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onSelectedListener.onHeaderClcik(2);
                }
            });
        }
    }
}
