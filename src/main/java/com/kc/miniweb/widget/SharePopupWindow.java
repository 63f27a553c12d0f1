/*
 * A full-width popup built from mw_popup_share. Its grid is filled with share targets chosen by
 * mode, and a tapped target goes to ShareOnClickListener. A tap on a target does not dismiss the
 * popup, so the listener decides when to close it; only the cancel button dismisses it directly.
 * The popup is focusable and touchable outside with a transparent background, so a tap outside or
 * the back key also closes it.
 */
package com.kc.miniweb.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kc.miniweb.R;
import com.kc.miniweb.data.ShareBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部分享面板。mode 100：微信、朋友圈、QQ、QQ空间、复制、企业微信、TIM、短信；
 * mode 200（分享文件）：微信、QQ、企业微信、TIM。点中的目标交给 ShareOnClickListener。
 */
public class SharePopupWindow extends PopupWindow {

    public interface ShareOnClickListener {
        void shareClick(ShareBean shareBean);
    }

    public SharePopupWindow(final Context context, int mode, final ShareOnClickListener listener) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.mw_popup_share, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // On older Android versions PopupWindow needs a background drawable before outside taps
        // dismiss it. A transparent one leaves the layout's own look unchanged.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The list is fixed for the life of the window. The adapter and the click handler read the
        // same list, so a grid position always matches the bean shown there.
        final List<ShareBean> items = targets(mode);
        GridView grid = (GridView) view.findViewById(R.id.mw_share_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A recycled row is reused as it is, and only its icon and label are set
                    // again.
                    convertView = LayoutInflater.from(context).inflate(R.layout.mw_item_share, parent, false);
                }
                ShareBean bean = items.get(position);
                ((ImageView) convertView.findViewById(R.id.mw_share_icon)).setImageResource(bean.icon);
                ((TextView) convertView.findViewById(R.id.mw_share_name)).setText(bean.name);
                return convertView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The listener gets the whole bean, and its type tells which target was tapped.
                listener.shareClick(items.get(position));
            }
        });
        view.findViewById(R.id.mw_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Any mode other than 200 gives all eight targets. Mode 200 keeps only types 1, 3, 8 and 9, in
     * that order. Example: mode 100 yields 1, 2, 3, 4, 5, 8, 9, 10, so 微信 comes first and 短信 last.
     */
    private static List<ShareBean> targets(int mode) {
        List<ShareBean> items = new ArrayList<>();
        items.add(new ShareBean(1, "微信", R.drawable.mw_share_wechat));
        if (mode != 200) {
            items.add(new ShareBean(2, "朋友圈", R.drawable.mw_share_moments));
        }
        items.add(new ShareBean(3, "QQ", R.drawable.mw_share_qq));
        if (mode != 200) {
            items.add(new ShareBean(4, "QQ空间", R.drawable.mw_share_qzone));
            items.add(new ShareBean(5, "复制", R.drawable.mw_share_copy));
        }
        items.add(new ShareBean(8, "企业微信", R.drawable.mw_share_wework));
        items.add(new ShareBean(9, "TIM", R.drawable.mw_share_tim));
        if (mode != 200) {
            items.add(new ShareBean(10, "短信", R.drawable.mw_share_sms));
        }
        return items;
    }
}
