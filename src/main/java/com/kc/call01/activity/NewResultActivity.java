package com.kc.call01.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.kc.common.base.BaseActivity;

/**
 * Named by the call agent's route table only; no code asks anything of this screen yet.
 */
@Route(path = "/callagent/activity/result")
public class NewResultActivity extends BaseActivity {
}
