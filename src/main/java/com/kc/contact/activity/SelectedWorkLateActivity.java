package com.kc.contact.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.kc.common.base.BaseActivity;

/**
 * 选择同事（路由表中的页面，暂无内容）
 */
@Route(path = "/contacts/activity/selected_worklate")
public class SelectedWorkLateActivity extends BaseActivity {
}
