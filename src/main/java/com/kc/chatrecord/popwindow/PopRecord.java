/*
 * Full-screen popup that drives a chat recording session with a status button, a timer text, an
 * info line and help and flag actions. mRecordType holds the mode: 0 before recording, and any
 * other value while recording. changeStatus switches labels, visibility and timer text to match
 * that mode. A long press on the status view asks the listener to start only in mode 0, and a
 * click asks it to stop only in mode 1, so the listener has to call changeStatus after each
 * transition.
 */
package com.kc.chatrecord.popwindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kc.chatrecord.R;
import com.kc.chatrecord.util.DateUtils;
import com.kc.common.util.DeviceUtil;

public class PopRecord extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private View mContentView;

    private TextView mTvTime;
    private TextView mTvStatus;
    private TextView mTvFinish;
    private TextView mTvFlag;
    private TextView mTvHelp;
    private TextView mTvHint;

    private View mLyOprea;
    private TextView mTvInfo;

    private RecordOpreListener mListener;

    private int mRecordType = 0;

    /**
     * The views must exist before changeStatus touches them, so initView runs first; the number
     * argument is not stored.
     */
    public PopRecord(Context mContext, String number,
                     RecordOpreListener listener, int mRecordType) {
        super(mContext);
        this.mContext = mContext;
        this.mListener = listener;
        this.mRecordType = mRecordType;
        initView();
        initData();
        changeStatus(mRecordType);
    }

    private void initView() {
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.cr_pop_record, null, false);
        setContentView(mContentView);

        mTvTime = (TextView) mContentView.findViewById(R.id.tv_time);
        mTvStatus = (TextView) mContentView.findViewById(R.id.tv_status);
        mTvFinish = (TextView) mContentView.findViewById(R.id.on_finish);
        mTvFlag = (TextView) mContentView.findViewById(R.id.tv_flag);
        mTvHelp = (TextView) mContentView.findViewById(R.id.tv_help);
        mTvHint = (TextView) mContentView.findViewById(R.id.tv_hint);
        mLyOprea = mContentView.findViewById(R.id.ly_opre);

        mTvInfo = (TextView) mContentView.findViewById(R.id.tv_info);

        mTvFinish.setOnClickListener(this);
        mTvHelp.setOnClickListener(this);
        mTvFlag.setOnClickListener(this);
        mTvStatus.setOnClickListener(this);
        // Returning true marks the long press as handled, so the click that would follow does not
        // also reach onClick.
        mTvStatus.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mRecordType == 0) {
                    mListener.startChatRecord();
                }
                return true;
            }
        });
        mContentView.findViewById(R.id.fl_content).setOnTouchListener(mOnTouchListener);

        setParams();
    }

    private float mCurY;
    private float mDownY;
    private boolean isScroll = false;

    /**
     * Consumes every touch on the content area and dismisses once the finger moves more than 300
     * px upward from where it went down. For example, down at y=900 and then y=550 gives 350 and
     * dismisses, while a downward move gives a negative difference and never does.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isScroll = false;
                    mCurY = event.getY();
                    mDownY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mCurY = event.getY();
                    // isScroll keeps later move events of the same gesture from calling dismiss
                    // again; the next ACTION_DOWN resets it.
                    if ((mDownY - mCurY) > 300 && !isScroll) {
                        dismiss();
                        isScroll = true;
                    }
                    break;
            }
            return true;
        }
    };

    private void setParams() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.cr_pop_record_style);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.on_finish) {
            dismiss();
        } else if (v.getId() == R.id.tv_status) {
            if (mRecordType == 1) {
                mListener.stopChatRecord();
            }
        } else if (v.getId() == R.id.tv_help) {
            mListener.help();
        } else if (v.getId() == R.id.tv_flag) {
            mListener.flag();
        }
    }

    public void setTime(String time) {
        mTvTime.setText(time);
    }

    /**
     * Mode 0 shows the current date in small text with the hint and hides the operation row. Any
     * other type resets the timer text to "00:00", enlarges it and shows the operation row, which
     * makes help and flag reachable.
     */
    public void changeStatus(int type) {
        this.mRecordType = type;
        if (type == 0) {
            mTvStatus.setText("开始\n面访");
            mTvStatus.setBackgroundResource(R.drawable.cr_start_selector);
            mTvTime.setText(DateUtils.getDateToStrings1(System.currentTimeMillis()));
            mLyOprea.setVisibility(View.GONE);
            mTvHint.setVisibility(View.VISIBLE);
            mTvTime.setTextSize(DeviceUtil.dp2px(7, mContext));
        } else {
            mTvStatus.setText("结束\n面访");
            mTvStatus.setBackgroundResource(R.drawable.cr_stop_selector);
            mTvTime.setText("00:00");
            mLyOprea.setVisibility(View.VISIBLE);
            mTvHint.setVisibility(View.GONE);
            mTvTime.setTextSize(DeviceUtil.dp2px(25, mContext));
        }
    }

    /**
     * Example: number "B" and name "A1" give "A1（B）", with full-width parentheses.
     */
    public void setInfo(String number, String name) {
        mTvInfo.setText(name + "（" + number + "）");
    }

    public interface RecordOpreListener {
        void help();

        void startChatRecord();

        void stopChatRecord();

        void flag();
    }
}
