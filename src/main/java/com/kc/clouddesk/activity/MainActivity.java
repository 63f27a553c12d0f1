/*
 * On create it starts CallListenerService, snapshots the phone's launchable apps, adds one button
 * per MODULES entry and requests the server's app list. Once fetched, that list fills the bottom
 * row through showOffenApps and is handed as JSON text to OffenSettingActivity. An OK result from
 * that screen triggers a refetch so the row shows the new choices. Local apps are matched to
 * server entries by package name for icons and launching.
 */
package com.kc.clouddesk.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.kc.clouddesk.R;
import com.kc.clouddesk.bean.AppInfo;
import com.kc.clouddesk.service.CallListenerService;
import com.kc.common.base.BaseActivity;
import com.kc.common.net.DeskApi;
import com.kc.common.util.LogUtils;
import com.kc.common.util.NetUtils;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 云桌面：开启来电弹屏服务，列出各模块（通过 ARouter 打开）和两个设置，最下方显示设为常用的应用。
 */
@Route(path = "/cloud/activity/main")
public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 手机上可启动的应用，常用应用设置据此显示本地图标
     */
    public static List<AppInfo> mInstallAppList = new ArrayList<>();

    private static final int REQUEST_OFFEN = 1;
    /**
     * 模块名和它的 ARouter 路径
     */
    private static final String[][] MODULES = {
            {"通讯录", "/contacts/activity/main"},
            {"面访记录", "/chatrecord/activity/main"},
            {"电访助手", "/callagent/activity/main"},
            {"短信", "/sms/activity/edit"},
            {"浏览器", "/broswer/activity/main"}};

    /**
     * Cleared and refilled on every successful fetch by showOffenApps.
     */
    private ViewGroup mOffenLayout;
    /**
     * 服务器的应用列表（DeskApi.APP_LIST 的 data）
     */
    private JSONArray mAppList = new JSONArray();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cd_activity_main);
        // Called on every create; a service that is already running gets another start call rather
        // than a second instance.
        startService(new Intent(this, CallListenerService.class));
        initInstallApps();
        initView();
        queryAppList();
    }

    private void initInstallApps() {
        // The list is static and outlives this activity, so it is emptied before refilling to
        // avoid duplicates after a re-create.
        mInstallAppList.clear();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = getPackageManager();
        // One entry per launcher activity, so a package with two launcher activities appears
        // twice.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            mInstallAppList.add(new AppInfo(info.activityInfo.packageName, info.loadLabel(pm).toString(), info.loadIcon(pm)));
        }
    }

    private void initView() {
        ViewGroup modules = (ViewGroup) findViewById(R.id.ly_modules);
        for (final String[] module : MODULES) {
            // Inflated against the container for its layout params but not attached; addView
            // attaches it below.
            TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.cd_item_module, modules, false);
            item.setText(module[0]);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModule(module[0], module[1]);
                }
            });
            modules.addView(item);
        }
        mOffenLayout = (ViewGroup) findViewById(R.id.ly_offen);
        findViewById(R.id.tv_sim_setting).setOnClickListener(this);
        findViewById(R.id.tv_offen_setting).setOnClickListener(this);
    }

    /**
     * 模块还没安装时 ARouter 找不到路径，提示一下
     */
    private void openModule(final String name, String path) {
        // onLost fires when no route matches the path; onArrival must be implemented but needs no
        // action.
        ARouter.getInstance().build(path).navigation(this, new NavCallback() {
            @Override
            public void onArrival(Postcard postcard) {
            }

            @Override
            public void onLost(Postcard postcard) {
                ToastUtil.showToastWarn(MainActivity.this, name + "未安装");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sim_setting:
                startActivity(new Intent(this, SimCardSettingActivity.class));
                break;
            case R.id.tv_offen_setting:
                Intent intent = new Intent(this, OffenSettingActivity.class);
                // Until the first fetch succeeds this is "[]", the empty array the field starts
                // with.
                intent.putExtra("data", mAppList.toString());
                startActivityForResult(intent, REQUEST_OFFEN);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel keeps the current row; only OK refetches.
        if (requestCode == REQUEST_OFFEN && resultCode == RESULT_OK) {
            queryAppList();
        }
    }

    private void queryAppList() {
        // Offline, nothing is requested and the row stays as it was, empty on a first start.
        if (!NetUtils.checkNet(this))
            return;
        OkGo.<String>get(WebConfig.getWebHost(this) + DeskApi.APP_LIST)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject object = new JSONObject(response.body());
                            // On success false the server's msg is shown and mAppList keeps its
                            // previous value.
                            if (object.getBoolean("success")) {
                                mAppList = object.getJSONArray("data");
                                showOffenApps();
                            } else {
                                ToastUtil.showToastRED(MainActivity.this, object.getString("msg"));
                            }
                        } catch (Exception e) {
                            // Parse errors, including those thrown from showOffenApps, are only
                            // logged; items added before the error stay on screen.
                            LogUtils.saveToSDCard(e);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.toastNetError(MainActivity.this, response, "获取应用列表出错");
                    }
                });
    }

    /**
     * 最下方显示 offen 为 1 的应用：本地应用用本机图标，点击打开；其它用服务器给的名称和图标
     */
    private void showOffenApps() throws Exception {
        // Emptied first so a refetch replaces the row instead of adding to it.
        mOffenLayout.removeAllViews();
        for (int i = 0; i < mAppList.length(); i++) {
            JSONObject object = mAppList.getJSONObject(i);
            // Only entries with offen equal to 1 are shown; 0 is skipped.
            if (object.getInt("offen") != 1) {
                continue;
            }
            View item = LayoutInflater.from(this).inflate(R.layout.cd_item_offen, mOffenLayout, false);
            ImageView icon = (ImageView) item.findViewById(R.id.iv_icon);
            ((TextView) item.findViewById(R.id.tv_name)).setText(object.getString("appname"));
            // final so the click listener below can capture it.
            final String apkName = object.getString("apkname");
            int apptype = object.getInt("apptype");
            // A server icon is used only for apptype 1 or 2 with a non-empty appicon; every other
            // case looks for an installed package named apkname, and without a match the icon view
            // keeps its layout default.
            if ((apptype == 1 || apptype == 2) && !TextUtils.isEmpty(object.getString("appicon"))) {
                Glide.with(this).load(object.getString("appicon")).into(icon);
            } else {
                for (AppInfo info : mInstallAppList) {
                    // No break: if several launcher entries share the package, the last one's icon
                    // wins.
                    if (info.getPackageName().equals(apkName)) {
                        icon.setImageDrawable(info.getIcon());
                    }
                }
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent launch = getPackageManager().getLaunchIntentForPackage(apkName);
                    // null when the package is not installed or has no launch activity; the tap
                    // then does nothing.
                    if (launch != null) {
                        startActivity(launch);
                    }
                }
            });
            mOffenLayout.addView(item);
        }
    }
}
