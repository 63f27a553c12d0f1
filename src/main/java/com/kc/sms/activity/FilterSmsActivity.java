package com.kc.sms.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.kc.common.base.BaseActivity;

/**
 * The filter result list: named by the route table only.
 */
@Route(path = "/sms/activity/filter_result")
public class FilterSmsActivity extends BaseActivity {
}
