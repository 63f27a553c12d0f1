/*
 * Popup menu for an SMS compose screen whose items each forward a click to one method of
 * OnMenuOnClickListener. The constructor does all setup: it inflates the layout, registers itself
 * as click handler on every item, hides the network-send item when netSendFlag is 0, and picks the
 * scheduled-send label from selectTime. It also dims the host activity to half opacity at
 * construction and restores full opacity from the dismiss listener, so the context must be an
 * Activity.
 */
package com.kc.sms.weidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kc.sms.R;

public class SmsMenuPopWindow extends PopupWindow implements
        View.OnClickListener {
    private TextView mTvPreSend;
    private OnMenuOnClickListener listener;

    public interface OnMenuOnClickListener {
        void onTimeSend();

        void onNetSend();

        void insertMyCard();

        void insertContactName();

        void insertContactNickName();

        void insertTime();

        void saveTemplate();
    }

    private Context context;
    private View view;


    public SmsMenuPopWindow(Context context, int netSendFlag, long selectTime,
                            OnMenuOnClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.sms_pop_oprea, null, false);
        mTvPreSend = (TextView) view.findViewById(R.id.pre_send);
        mTvPreSend.setOnClickListener(this);
        view.findViewById(R.id.insert_contact_name).setOnClickListener(this);
        view.findViewById(R.id.insert_contact_nickname).setOnClickListener(this);
        view.findViewById(R.id.insert_my_card).setOnClickListener(this);
        view.findViewById(R.id.insert_time).setOnClickListener(this);
        view.findViewById(R.id.save_template).setOnClickListener(this);
        view.findViewById(R.id.net_send).setOnClickListener(this);
        // A zero flag removes both the network-send entry and its divider, so no stray separator
        // is left behind.
        if (netSendFlag == 0) {
            view.findViewById(R.id.net_send).setVisibility(View.GONE);
            view.findViewById(R.id.diver7).setVisibility(View.GONE);
        }

        // selectTime 0 means no send is scheduled, so the item offers scheduling; any other value
        // turns it into a cancel action.
        if (selectTime == 0)
            mTvPreSend.setText("定时发送");
        else
            mTvPreSend.setText("取消定时发送");
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Semi-transparent black background; focusable so the popup takes key focus from the
        // activity.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#36000000")));
        setFocusable(true);
        // Dimming is paired with the dismiss listener below, which resets alpha to 1.0 however the
        // popup closes.
        setBackgroundAlpha(0.5f);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1.0f);
            }
        });

    }


    @Override
    public void onClick(View view) {
        // Clicks are only forwarded and the popup is not dismissed here; listener must be
        // non-null.
        int id = view.getId();
        if (id == R.id.pre_send) {
            listener.onTimeSend();
        } else if (id == R.id.insert_contact_name) {
            listener.insertContactName();
        } else if (id == R.id.insert_contact_nickname) {
            listener.insertContactNickName();
        } else if (id == R.id.insert_time) {
            listener.insertTime();
        } else if (id == R.id.insert_my_card) {
            listener.insertMyCard();
        } else if (id == R.id.save_template) {
            listener.saveTemplate();
        } else if (id == R.id.net_send) {
            listener.onNetSend();
        }
    }

    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }


}
