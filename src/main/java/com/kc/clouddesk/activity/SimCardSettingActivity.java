/*
 * Lets the user choose one of three SIM modes, stored as the int 0, 1 or 2 under the SPUtils key
 * "sdcard_use", and also shows the carrier and phone number for each card. onCreate binds the
 * views, then initData loads the saved mode, ticks its checkbox and fills the card info texts.
 * Each row click changes type and redraws the three boxes as a mutually exclusive choice. Only the
 * commit button writes type back to storage; cancel closes without saving.
 */
package com.kc.clouddesk.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kc.clouddesk.R;
import com.kc.clouddesk.utils.DeviceUtils;
import com.kc.common.base.BaseActivity;
import com.kc.common.util.SPUtils;

import java.util.Map;

/**
 * des:sim卡设置
 */
public class SimCardSettingActivity extends BaseActivity implements View.OnClickListener {

    private View mSim1View,mSim2View,mExchangeView;
    private ImageView mSim1SelectedView,mSim2SelectedView,mExchangeSelectedView;
    private TextView mTvSim1,mTvSim2,mTvInfo1,mTvInfo2;

    private int type = 1;//0：sim1  1：sim2   2：交换状态

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_card);
        initView();
        initData();
    }

    private void initData() {
        // Overrides the field's initial 1; when no value is stored the default 0 selects the first
        // row.
        type = (int) SPUtils.get("sdcard_use", 0);
        // A stored value outside 0 to 2 matches no case, leaving all three boxes as in the layout.
        switch (type) {
            case 0:
                mSim1SelectedView.setImageResource(R.drawable.check_box);
                mSim2SelectedView.setImageResource(R.drawable.checkbox_empty);
                mExchangeSelectedView.setImageResource(R.drawable.checkbox_empty);
                break;
            case 1:
                mSim1SelectedView.setImageResource(R.drawable.checkbox_empty);
                mSim2SelectedView.setImageResource(R.drawable.check_box);
                mExchangeSelectedView.setImageResource(R.drawable.checkbox_empty);
                break;
            case 2:
                mSim1SelectedView.setImageResource(R.drawable.checkbox_empty);
                mSim2SelectedView.setImageResource(R.drawable.checkbox_empty);
                mExchangeSelectedView.setImageResource(R.drawable.check_box);
                break;
        }

        //还有卡信息的设置
        try {
            // Any exception here, such as a failing lookup or a null map, is only logged and
            // leaves both info texts as in the layout.
            Map<String, String> numberMap = DeviceUtils.getSubscriberId(this);
            String imsi1 = numberMap.get("imsi1");
            String imsi2 = numberMap.get("imsi2");
            String phonenumber1 = numberMap.get("phonenumber1");
            String phonenumber2 = numberMap.get("phonenumber2");
            String text1 = "";//sim1 代表sim2 的卡
            String text2 = "";//sim2 代表sim1 的卡
            text1 += DeviceUtils.getServiceChannel(imsi2) + "-";
            // A missing number is replaced by "未知", so an unknown second number gives text1 as
            // "<channel>-未知".
            text1 += TextUtils.isEmpty(phonenumber2) ? "未知" : phonenumber2;

            text2 += DeviceUtils.getServiceChannel(imsi1) + "-";
            text2 += TextUtils.isEmpty(phonenumber1) ? "未知" : phonenumber1;

            mTvInfo1.setText(text1);
            mTvInfo2.setText(text2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mSim1View = findViewById(R.id.rl_sim1);
        mSim2View = findViewById(R.id.rl_sim2);
        mExchangeView = findViewById(R.id.rl_sim3);
        mTvSim1 = (TextView) findViewById(R.id.tv_sim1);
        mTvSim2 = (TextView) findViewById(R.id.tv_sim2);
        mTvInfo1 = (TextView) findViewById(R.id.tv_info);
        mTvInfo2 = (TextView) findViewById(R.id.tv_info2);
        mSim1SelectedView = (ImageView) findViewById(R.id.SelectorImageView);
        mSim2SelectedView = (ImageView) findViewById(R.id.SelectorImageView2);
        mExchangeSelectedView = (ImageView) findViewById(R.id.SelectorImageView3);

        mSim1View.setOnClickListener(this);
        mSim2View.setOnClickListener(this);
        mExchangeView.setOnClickListener(this);
        findViewById(R.id.tv_commit).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_sim1:
                // Each option row sets type and checks only its own box, so exactly one box is
                // ticked after any row click.
                type = 0;
                mSim1SelectedView.setImageResource(R.drawable.check_box);
                mSim2SelectedView.setImageResource(R.drawable.checkbox_empty);
                mExchangeSelectedView.setImageResource(R.drawable.checkbox_empty);
                break;
            case R.id.rl_sim2:
                type = 1;
                mSim1SelectedView.setImageResource(R.drawable.checkbox_empty);
                mSim2SelectedView.setImageResource(R.drawable.check_box);
                mExchangeSelectedView.setImageResource(R.drawable.checkbox_empty);
                break;
            case R.id.rl_sim3:
                type = 2;
                mSim1SelectedView.setImageResource(R.drawable.checkbox_empty);
                mSim2SelectedView.setImageResource(R.drawable.checkbox_empty);
                mExchangeSelectedView.setImageResource(R.drawable.check_box);
                break;

            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_commit:
                // The chosen type is stored only here; leaving by cancel or Back keeps the
                // previously saved value.
                SPUtils.put("sdcard_use", type);
                finish();
                break;
        }
    }
}
