/*
 * A one-field form: back finishes without setting a result, which the caller receives as a cancel;
 * save finishes with OK only when the trimmed text is non-empty.
 */
package com.kc.chatrecord.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kc.chatrecord.R;
import com.kc.common.base.BaseActivity;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;

/**
 * Takes the phone number(s) of a new visit target. RESULT_OK carries them under "data"; MainActivity
 * looks them up on the server (request code 20).
 */
public class AddCustomActivity extends BaseActivity {
    private EditText mEtPhone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr_act_add_custom);
        mEtPhone = findViewById(R.id.et_phone);
        ((TextView) findViewById(R.id.tv_title)).setText("添加" + WebConfig.getCustom(this));
        findViewById(R.id.on_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so that spaces alone count as empty.
                String phone = mEtPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToastWarn(AddCustomActivity.this, "请输入电话号码");
                    // Blank input shows a warning and keeps the screen open.
                    return;
                }
                // The text is returned as typed: several numbers stay in one string, with no
                // splitting or format check here.
                setResult(RESULT_OK, new Intent().putExtra("data", phone));
                finish();
            }
        });
    }
}
