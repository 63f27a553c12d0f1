package com.kc.sms.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.kc.common.base.BaseActivity;

/**
 * The SMS task list: named by the route table only.
 */
@Route(path = "/sms/activity/task")
public class TaskActivity extends BaseActivity {
}
