package com.kc.sms.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.kc.common.base.BaseActivity;

/**
 * The SMS module's home screen: named by the route table only.
 */
@Route(path = "/sms/activity/main")
public class MainActivity extends BaseActivity {
}
