/*
 * Feeds a sticky-header RecyclerView with colleagues. Each row shows the name, the department and
 * title, and the phone numbers, and headers are keyed by the first character of sortKey. The
 * selection state lives on the beans, so it survives rebinding and refreshes that pass the same
 * objects; the adapter only redraws and notifies the listener. showSelected shows or hides the
 * check box column for every row.
 */
package com.kc.contact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.kc.common.entry.WorkMateBean;
import com.kc.common.util.StringUtils;
import com.kc.contact.R;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Colleague list grouped under sticky letter headers; item i sits at position i, so the side bar's
 * positions hold. In select mode each row shows a check box.
 */
public class WorkMateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The adapter owns this list; addAll and refresh copy elements into it, so the caller's list
     * is never kept.
     */
    private List<WorkMateBean> items = new ArrayList<>();
    private boolean showSelected;
    private OnSelectedListener onSelectedListener;

    public WorkMateAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends and redraws everything; null is ignored and causes no redraw.
     */
    public void addAll(Collection<? extends WorkMateBean> collection) {
        if (collection != null) {
            items.addAll(collection);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents; null leaves the list empty.
     */
    public void refresh(List<WorkMateBean> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public WorkMateBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ct_item_workmate, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used; views are
        // looked up on each bind instead of being cached.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        final WorkMateBean bean = getItem(position);
        StringUtils.setTextViewValue(bean.getName(), (TextView) itemView.findViewById(R.id.tx_name));
        // Uses join, so the department and title show as "A  B", or as one of them when the other
        // is empty.
        StringUtils.setTextViewValue(join(bean.getDepartment(), bean.getTitle()), (TextView) itemView.findViewById(R.id.tx_org));
        StringUtils.setTextViewValue(join(bean.getWork_mobile(), bean.getPrivate_mobile()), (TextView) itemView.findViewById(R.id.tx_number));
        View checkBoxLayout = itemView.findViewById(R.id.check_line);
        final ImageView vCheckBox = (ImageView) itemView.findViewById(R.id.SelectorImageView);
        // Visibility and the check image are set on every bind because rows are recycled and would
        // otherwise show another bean's state.
        checkBoxLayout.setVisibility(showSelected ? View.VISIBLE : View.GONE);
        vCheckBox.setImageResource(bean.isSelected() ? R.drawable.check_box : R.drawable.checkbox_empty);
        // Listeners are created again on each bind so they capture this row's bean.
        checkBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the bean's flag and redraws only this row's image, without notifying the
                // adapter, then reports the new state.
                bean.setSelected(!bean.isSelected());
                vCheckBox.setImageResource(bean.isSelected() ? R.drawable.check_box : R.drawable.checkbox_empty);
                if (onSelectedListener != null) {
                    onSelectedListener.onSelected(bean.isSelected());
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSelectedListener != null) {
                    onSelectedListener.onItemLongClick(bean);
                }
            }
        });
    }

    private static String join(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return TextUtils.isEmpty(b) ? "" : b;
        }
        // Empty parts are dropped and two spaces join the rest, e.g. ("A", "B") gives "A  B",
        // ("A", "") gives "A" and ("", "") gives "".
        return TextUtils.isEmpty(b) ? a : a + "  " + b;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the char value of sortKey's first character, e.g. 'A' gives 65, so
        // sortKey must be non-empty and rows share a header when that character matches.
        return getItem(position).getSortKey().charAt(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cr_item_sort_head, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * The header shows the full sortKey of the row at this position, not only its first character.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.mHead)).setText(getItem(position).getSortKey());
    }

    public void setShowSelected(boolean showSelected) {
        this.showSelected = showSelected;
        // Redraws every row so the check box column appears or disappears everywhere at once.
        notifyDataSetChanged();
    }

    /**
     * Marks everyone selected without calling onSelected; the screen keeps its own count.
     */
    public void setSelectedAll() {
        for (WorkMateBean bean : items) {
            bean.setSelected(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears every flag, also without calling onSelected.
     */
    public void setDeSelected() {
        for (WorkMateBean bean : items) {
            bean.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * onSelected fires once per check box toggle; onItemLongClick on a plain row tap.
     */
    public interface OnSelectedListener {
        void onSelected(boolean checked);

        void onItemLongClick(WorkMateBean bean);
    }
}
