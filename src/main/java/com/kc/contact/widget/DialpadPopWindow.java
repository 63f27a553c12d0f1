/*
 * A phone dial pad shown as a popup window. Key presses edit one shared number string and then
 * push it into an input TextView. A watcher on that view shows or hides the delete key, switches
 * the text size and forwards each change to an optional listener. The call key dials the number,
 * or recalls the last stored number when nothing has been entered. Long-pressing the input pastes
 * digit-only clipboard text, and a badge shows how many appointment entries are saved in shared
 * preferences.
 */
package com.kc.contact.widget;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.kc.common.util.GetAppInfo;
import com.kc.common.util.SPUtils;
import com.kc.contact.R;
import com.kc.contact.activity.AppointmentActivity;
import com.kc.contact.enity.AppointmentBean;
import com.kc.common.util.DeviceUtil;

import java.util.List;

public class DialpadPopWindow extends PopupWindow implements View.OnClickListener, View.OnLongClickListener {

    private Context context;
    private View mDelView;
    private View mInputLayout;
    private TextView mInputView;
    private View mRootView;
    /**
     * The value that gets dialed. Every edit path assigns this field first and then calls setText,
     * because the watcher only reacts to the display and never writes back here.
     */
    private String number = "";
    private TextView qqdot_5;

    /**
     * initView() must run before the text is set because it assigns mInputView. A null or empty
     * initialNumber leaves number as "".
     */
    public DialpadPopWindow(Context context, String initialNumber) {
        super(context);
        this.context = context;
        initView();
        if (!TextUtils.isEmpty(initialNumber)){
            number = initialNumber;
        }
        // The listener can only be attached after construction, so this first setText never
        // reaches onInputChange.
        mInputView.setText(initialNumber);
    }

    private void initView() {
        mRootView = LayoutInflater.from(context).inflate(R.layout.cr_dialy_layout, null, false);
        setContentView(mRootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //全面屏
        if(context.getResources().getDisplayMetrics().heightPixels == 2030){
            setHeight(DeviceUtil.dp2px(context,context.getResources().getDimension(R.dimen.dialpad_fullscreen_height)));
        }else {
            setHeight(DeviceUtil.dp2px(context,context.getResources().getDimension(R.dimen.dialpad_height)));
        }
        setFocusable(true);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // With a non-null background and focus set, the popup can be dismissed by touching outside
        // it or pressing back.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.Popupwindow);

        mDelView = mRootView.findViewById(R.id.del);

        mInputLayout = mRootView.findViewById(R.id.ly_input);

        mInputView = (TextView) mRootView.findViewById(R.id.tx_input);

        qqdot_5 = (TextView) mRootView.findViewById(R.id.qqdot_5);

        mDelView.setOnClickListener(this);

        mRootView.findViewById(R.id.tx_one).setOnClickListener(this);
        mRootView.findViewById(R.id.tx_two).setOnClickListener(this);
        mRootView.findViewById(R.id.tx_three).setOnClickListener(this);
        mRootView.findViewById(R.id.tx_four).setOnClickListener(this);
        mRootView.findViewById(R.id.tx_five).setOnClickListener(this);
        mRootView.findViewById(R.id.tx_six).setOnClickListener(this);
        mRootView.findViewById(R.id.tx_seven).setOnClickListener(this);
        mRootView.findViewById(R.id.tx_eight).setOnClickListener(this);
        mRootView.findViewById(R.id.tx_nine).setOnClickListener(this);
        mRootView.findViewById(R.id.tx_xing).setOnClickListener(this);
        mRootView.findViewById(R.id.tx_zero).setOnClickListener(this);
        mRootView.findViewById(R.id.tx_jing).setOnClickListener(this);
        mRootView.findViewById(R.id.fl_appo).setOnClickListener(this);
        mRootView.findViewById(R.id.tx_call).setOnClickListener(this);
        mRootView.findViewById(R.id.tx_hide).setOnClickListener(this);

        mDelView.setOnLongClickListener(this);
        mInputView.addTextChangedListener(mInputWatcher);

        // Long-pressing the input opens a dialog whose button reads the primary clip into the
        // dialer, replacing the current number.
        mInputView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                View dialogView = LayoutInflater.from(context).inflate(R.layout.cr_dialog_copy,null,false);
                dialog.setView(dialogView,0,0,0,0);
                dialogView.findViewById(R.id.copy).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData data = mClipboardManager.getPrimaryClip();
                        if (data == null) {
                            dialog.dismiss();
                            return;
                        }
                        // Only the first clip item is used; the early returns close the dialog
                        // without changing the number when there is no clip, no item or empty
                        // text.
                        ClipData.Item item = data.getItemAt(0);
                        if (item == null) {
                            dialog.dismiss();
                            return;
                        }
                        String phone = item.getText() == null ? "" : item.getText().toString();
                        if (TextUtils.isEmpty(phone)) {
                            dialog.dismiss();
                            return;
                        }
                        // The digit check runs on the trimmed text, but the untrimmed text is
                        // stored, so "123 " passes and keeps its trailing space. That space is
                        // removed only when dialing.
                        if (!TextUtils.isDigitsOnly(phone.trim())) {
                            dialog.dismiss();
                            return;
                        }
                        number = "";
                        number = phone;
                        mInputView.setText(phone);
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        initMagicRedDotView();
    }

    private TextWatcher mInputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // INVISIBLE rather than GONE keeps the delete key's space in the layout, so the input
            // does not shift as text appears or disappears.
            if (TextUtils.isEmpty(s)) {
                mDelView.setVisibility(View.INVISIBLE);
                mInputView.setTextSize(context.getResources().getDimension(R.dimen.input_hint_size));
            } else {
                mDelView.setVisibility(View.VISIBLE);
                mInputView.setTextSize(context.getResources().getDimension(R.dimen.input_text_size));
            }
            // Null until setmOnInputChangeListener is called; every change to the display is
            // forwarded, including clears and pastes.
            if (null != mOnInputChangeListener) {
                mOnInputChangeListener.onInputChange(s);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.del) {
            // This guard is needed because substring(0, -1) on an empty string would throw; for
            // example "123" becomes "12" and "1" becomes "".
            if (TextUtils.isEmpty(number)) {
                return;
            }
            if (!TextUtils.isEmpty(number)) {
                number = number.substring(0, number.length() - 1);
                mInputView.setText(number);
            }

        } else if (id == R.id.tx_hide) {
            dismiss();
        } else if (id == R.id.fl_appo) {
            //预约
            Intent intent = new Intent(context, AppointmentActivity.class);
            context.startActivity(intent);
        } else if (id == R.id.tx_call) {
            //打电话
            if (!TextUtils.isEmpty(number)) {
                // Spaces are stripped only for the call, and the stored number keeps them.
                GetAppInfo.callPhone(number.replaceAll(" ", ""), context);
            } else {
                // With an empty number the call key acts as redial. The first press fills in the
                // number saved under "hostory_call" and a second press dials it. If nothing is
                // saved, the press does nothing.
                String lastNumber = (String) SPUtils.get("hostory_call", "");
                if (!TextUtils.isEmpty(lastNumber)) {
                    number = lastNumber;
                    mInputView.setText(lastNumber);
                }
            }
        } else if (id == R.id.tx_one) {
            // Each key appends one character and re-renders the whole string; no length limit is
            // applied.
            number += "1";
            mInputView.setText(number);
        } else if (id == R.id.tx_two) {
            number += "2";
            mInputView.setText(number);
        } else if (id == R.id.tx_three) {
            number += "3";
            mInputView.setText(number);
        } else if (id == R.id.tx_four) {
            number += "4";
            mInputView.setText(number);
        } else if (id == R.id.tx_five) {
            number += "5";
            mInputView.setText(number);
        } else if (id == R.id.tx_six) {
            number += "6";
            mInputView.setText(number);
        } else if (id == R.id.tx_seven) {
            number += "7";
            mInputView.setText(number);
        } else if (id == R.id.tx_eight) {
            number += "8";
            mInputView.setText(number);
        } else if (id == R.id.tx_nine) {
            number += "9";
            mInputView.setText(number);
        } else if (id == R.id.tx_xing) {
            number += "*";
            mInputView.setText(number);
        } else if (id == R.id.tx_jing) {
            number += "#";
            mInputView.setText(number);
        } else if (id == R.id.tx_zero) {
            number += "0";
            mInputView.setText(number);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long-press on delete clears the whole number at once, and the watcher then hides the
        // delete key again.
        if (v.getId() == R.id.del) {
            number = "";
            mInputView.setText(number);
        }
        // Returns true for any view and consumes the event, though only the delete key is
        // registered with this listener.
        return true;
    }

    public String getNumber() {
        return number;
    }

    public void setmOnInputChangeListener(OnInputChangeListener mOnInputChangeListener) {
        this.mOnInputChangeListener = mOnInputChangeListener;
    }

    private OnInputChangeListener mOnInputChangeListener;

    public interface OnInputChangeListener {
        void onInputChange(CharSequence s);
    }

    private void initMagicRedDotView() {
        // Reads appointment JSON saved under "myFlag" and sets the badge to the number of entries
        // in its data list. The badge is hidden when the preference is empty, the list is null or
        // the list has no entries.
        String myFlag = (String) SPUtils.get("myFlag", "");
        if (TextUtils.isEmpty(myFlag)) {
            qqdot_5.setVisibility(View.GONE);
            return;
        }
        AppointmentBean myappointmentBean = new Gson().fromJson(myFlag, AppointmentBean.class);
        List<AppointmentBean.DataBean> data = myappointmentBean.getData();
        if (data == null) {
            qqdot_5.setVisibility(View.GONE);
            return;
        }
        // The loop counts the entries one by one, so size ends up equal to data.size(); an empty
        // list gives 0 and hides the badge.
        int size = 0;
        for (AppointmentBean.DataBean datum : data) {
            size ++;
        }
        if (size > 0) {
            qqdot_5.setVisibility(View.VISIBLE);
            // The count is concatenated to a string because setText with an int would be treated
            // as a resource id.
            qqdot_5.setText(size + "");
        }else {
            qqdot_5.setVisibility(View.GONE);
        }
    }

    /**
     * Callers run this after the saved appointments change, since the badge is otherwise computed
     * only once, at construction.
     */
    public void updateRedDot(){
        initMagicRedDotView();
    }
}
