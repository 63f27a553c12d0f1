package com.kc.sms.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.kc.common.base.BaseActivity;

/**
 * The recipient filter: named by the route table only.
 */
@Route(path = "/sms/activity/filter")
public class FilterActivity extends BaseActivity {
}
