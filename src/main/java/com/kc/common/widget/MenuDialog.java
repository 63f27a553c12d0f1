/*
 * Presents a titled list of text items, with optional icons, as a full-width dialog at the bottom
 * of the screen. The constructors only store the title, items and callbacks; onCreate inflates the
 * layout, binds the views, fills the list through MenuAdapter and wires the close button. Tapping
 * a row reports its position to the item listener and dismisses the dialog, while the close button
 * dismisses it and then notifies the optional cancel listener.
 */
package com.kc.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kc.common.R;

import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends Dialog implements View.OnClickListener {

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }


    /**
     * Filled by copying the caller's items, so later changes to the caller's list do not reach the
     * adapter.
     */
    private List<String> mDataList = new ArrayList<>();
    /**
     * Stays empty unless the six-argument constructor supplies a list; that constructor keeps the
     * caller's list itself, not a copy.
     */
    private List<Integer> iconList = new ArrayList<>();

    private Context context;
    private OnItemClickListener listener;
    private OnCancelListener cancelListener;

    private MenuAdapter mAdapter;
    private ListView mListView;
    private TextView mTextView;


    private String title;

    public MenuDialog(@NonNull Context context, String title, List<String> itemList, OnItemClickListener listener) {
        super(context, R.style.cm_select_dialog);
        this.listener = listener;
        this.context = context;
        this.title = title;
        this.mDataList.addAll(itemList);

    }

    public MenuDialog(@NonNull Context context, String title, List<String> itemList, OnItemClickListener listener, OnCancelListener cancelListener) {
        super(context, R.style.cm_select_dialog);
        this.listener = listener;
        this.context = context;
        this.title = title;
        this.mDataList.addAll(itemList);

        this.cancelListener = cancelListener;

    }

    /**
     * Icons are matched to items by index and are shown only when both lists have the same length.
     */
    public MenuDialog(@NonNull Context context, String title, List<String> itemList, OnItemClickListener listener, OnCancelListener cancelListener, List<Integer> iconList) {
        super(context, R.style.cm_select_dialog);
        this.listener = listener;
        this.context = context;
        this.iconList=iconList;
        this.title = title;
        this.mDataList.addAll(itemList);

        this.cancelListener = cancelListener;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which looks up the title and list views in this layout, and
        // before initData, which uses those views.
        setContentView(R.layout.cm_dialog_menu);

        setStyle();

        initView();

        initData();

        initListener();
    }

    private void setStyle() {
        Window window = getWindow();
        // Together with the zero decor padding and the MATCH_PARENT width below, makes the dialog
        // span the screen from edge to edge along the bottom.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        View view = window.getDecorView();
        view.setPadding(0, 0, 0, 0);
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }


    private void initListener() {
        findViewById(R.id.ly_close).setOnClickListener(this);
    }

    private void initData() {
        mTextView.setText(title);

        // A null or empty icon list selects the text-only adapter.
        if (iconList == null || iconList.size() == 0) {
            mAdapter = new MenuAdapter(mDataList, context);
        } else {
            mAdapter = new MenuAdapter(mDataList, iconList, context);
        }
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the item's index in the list given to the constructor, for
                // example 0 for the first item; the dialog is dismissed only after the callback
                // returns.
                listener.onClick(position);
                dismiss();
            }
        });
    }

    private void initView() {
        mTextView = (TextView) findViewById(R.id.tv_title);
        mListView = (ListView) findViewById(R.id.cm_listview);

    }


    @Override
    public void onClick(View v) {

        // Dismisses before calling the cancel listener; item taps never call it, so it marks only
        // an explicit close.
        if (v.getId() == R.id.ly_close) {
            this.dismiss();
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        }
    }


    public static class MenuAdapter extends BaseAdapter {
        private List<String> list = new ArrayList<>();
        private List<Integer> iconList = new ArrayList<>();
        private Context context;

        public MenuAdapter(List<String> list, Context context) {
            // Keeps the given list by reference, and getCount and getView read it on every pass.
            this.list = list;
            this.context = context;
        }

        public MenuAdapter(List<String> list, List<Integer> icon, Context context) {
            this.list = list;
            this.context = context;
            this.iconList = icon;
        }

        class ViewHolder {
            TextView tvTtitle;
            ImageView ivIcon;
            View dialogItemButton;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder hold = null;
            // Only new rows are inflated and get their child views cached in a ViewHolder set as
            // the row's tag; recycled rows reuse that holder and skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
                hold = new ViewHolder();

                hold.tvTtitle = (TextView) convertView.findViewById(R.id.tv_item1);
                hold.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                hold.dialogItemButton = convertView.findViewById(R.id.ly_view);

                convertView.setTag(hold);
            } else {
                hold = (ViewHolder) convertView.getTag();
            }
            hold.tvTtitle.setText(list.get(position));
            // A count mismatch, for example 3 items with 2 icons, shows none of the given icons,
            // so the lookup never goes past the end of the icon list.
            if (iconList != null && iconList.size() == list.size()) {
                hold.ivIcon.setImageResource(iconList.get(position));
            }
            // Picks the row background by position: a lone item and the last item get the bottom
            // drawable and every other row the center one, so 3 items give center, center, bottom.
            if (1 == list.size()) {
                hold.dialogItemButton.setBackgroundResource(R.drawable.cm_select_dialog_item_bg_buttom);
            } else {
                if (position == 0) {
                    hold.dialogItemButton.setBackgroundResource(R.drawable.cm_select_dialog_item_bg_center);
                } else if (position == list.size() - 1) {
                    hold.dialogItemButton.setBackgroundResource(R.drawable.cm_select_dialog_item_bg_buttom);
                } else {
                    hold.dialogItemButton.setBackgroundResource(R.drawable.cm_select_dialog_item_bg_center);
                }
            }
            return convertView;
        }
    }
}
