package com.kc.common.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens of every module. An AppCompatActivity, so the screens can use the
 * support AlertDialog.
 */
public class BaseActivity extends AppCompatActivity {
}
