/*
 * Bottom-anchored dialog that collects space-separated phone numbers from one text field and hands
 * them to a caller's callback. onCreate inflates the layout and routes the cancel and commit
 * buttons to onClick, then show sizes and docks the window. Empty input raises a warning toast
 * instead of calling back.
 */
package com.kc.sms.weidget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.kc.common.util.ToastUtil;
import com.kc.sms.R;

public class AddPhonePopwindow extends Dialog implements
        View.OnClickListener {

    private OnCommitListener listener;
    private Context context;
    private View view;
    private EditText mContentView;

    public interface OnCommitListener {
        void onCommit(String[] numbers);
    }

    public AddPhonePopwindow(Context context, OnCommitListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.sms_pop_input_number, null, false);
        mContentView = (EditText) view.findViewById(R.id.contentview);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.commit).setOnClickListener(this);
        setContentView(view);
    }

    /**
     * Window attributes are changed after super.show(), so the dialog stretches to full screen
     * width, keeps its content height and sits at the bottom, with a transparent window background
     * that leaves only the inflated layout visible.
     */
    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(params);
    }

    /**
     * Dims or restores the host window; context must be an Activity or the cast throws.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel) {
            this.dismiss();
        } else if (id == R.id.commit) {
            final String inputContent = mContentView.getText().toString();
            if (TextUtils.isEmpty(inputContent)) {
                ToastUtil.showToastWarn(context, "手机号不能为空");
                return;
            }
            // Splits on single spaces: "a b" gives two entries, while a leading space adds an
            // empty first entry; the dialog stays open after the callback.
            String numbers[] = inputContent.split(" ");
            listener.onCommit(numbers);
        }
    }

}
