/*
 * Hosts the call record and customer tabs in one container and switches them through showTab when
 * a tab label is clicked. The customer tab's label comes from WebConfig at runtime. The launching
 * intent's number is read before any fragment is created.
 */
package com.kc.contact.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.kc.common.base.BaseActivity;
import com.kc.common.util.WebConfig;
import com.kc.contact.R;
import com.kc.contact.fragment.CallRecordFragment;
import com.kc.contact.fragment.CustomFragment;

/**
 * 通讯录：通话记录和客户两个页签
 */
@Route(path = "/contacts/activity/main")
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The number the dial pad opens with (extra "number"), read by CallRecordFragment.
     */
    public String number;
    private TextView mTabRecord, mTabCustom;
    private Fragment mRecordFragment, mCustomFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct_activity_main);
        // Read before showTab, which creates the record fragment, so the field is set by the time
        // that fragment starts.
        number = getIntent().getStringExtra("number");
        mTabRecord = findViewById(R.id.ct_tab_record);
        mTabCustom = findViewById(R.id.ct_tab_custom);
        // The label comes from WebConfig rather than from a fixed string.
        mTabCustom.setText(WebConfig.getCustom(getApplicationContext()));
        mTabRecord.setOnClickListener(this);
        mTabCustom.setOnClickListener(this);
        findViewById(R.id.on_finish).setOnClickListener(this);
        // Opens on the call record tab.
        showTab(0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ct_tab_record) {
            showTab(0);
        } else if (id == R.id.ct_tab_custom) {
            showTab(1);
        } else if (id == R.id.on_finish) {
            finish();
        }
    }

    /**
     * Each tab's fragment is added the first time it is shown and then only hidden and shown, so
     * its view lives as long as the screen.
     */
    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Both existing fragments are hidden first, then the chosen one is shown or added, so only
        // one is visible after the commit.
        if (mRecordFragment != null) {
            transaction.hide(mRecordFragment);
        }
        if (mCustomFragment != null) {
            transaction.hide(mCustomFragment);
        }
        if (index == 0) {
            // The first visit creates and adds the fragment; the field keeps it, so later visits
            // only show it again.
            if (mRecordFragment == null) {
                mRecordFragment = new CallRecordFragment();
                transaction.add(R.id.ct_container, mRecordFragment);
            } else {
                transaction.show(mRecordFragment);
            }
        } else {
            if (mCustomFragment == null) {
                mCustomFragment = new CustomFragment();
                transaction.add(R.id.ct_container, mCustomFragment);
            } else {
                transaction.show(mCustomFragment);
            }
        }
        // commit only schedules the transaction, while the selected state of the tab labels below
        // changes at once.
        transaction.commit();
        mTabRecord.setSelected(index == 0);
        mTabCustom.setSelected(index == 1);
    }
}
