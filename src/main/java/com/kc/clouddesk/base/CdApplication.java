/*
 * At process start it publishes the application context to two static holders, initialises SPUtils
 * and OkGo, hands every module's generated route root to ARouter, and only then calls
 * ARouter.init. A route group that cannot be loaded stops start-up with an exception instead of
 * leaving that group unreachable.
 */
package com.kc.clouddesk.base;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$CloudDesk;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;
import com.alibaba.android.arouter.routes.ARouter$$Root$$chatrecord;
import com.alibaba.android.arouter.routes.ARouter$$Root$$comkcsmsmanager;
import com.alibaba.android.arouter.routes.ARouter$$Root$$broswer;
import com.alibaba.android.arouter.routes.ARouter$$Root$$callrecord;
import com.kc.common.util.SPUtils;
import com.lzy.okgo.OkGo;

import java.util.HashMap;
import java.util.Map;

public class CdApplication extends Application {
    public static Context context;
    public boolean isFlag;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        com.kc.chatrecord.BaseApplication.context = context;
        SPUtils.init(this);
        OkGo.getInstance().init(this);
        // One root per module; a module whose root is not listed here has no routes, and
        // openModule in MainActivity reports it as not installed.
        registerRoutes(new ARouter$$Root$$arouterapi());
        registerRoutes(new ARouter$$Root$$chatrecord());
        registerRoutes(new ARouter$$Root$$app());
        registerRoutes(new ARouter$$Root$$comkcsmsmanager());
        registerRoutes(new ARouter$$Root$$broswer());
        registerRoutes(new ARouter$$Root$$callrecord());
        registerRoutes(new ARouter$$Root$$CloudDesk());
        ARouter.init(this);
    }

    /**
     * ARouter finds its route tables by scanning the APK's dex files; the tables are handed to it here
     * instead, group by group, before it starts.
     */
    private static void registerRoutes(IRouteRoot... roots) {
        for (IRouteRoot root : roots) {
            // Each root gets a fresh map that loadInto fills with group name to group class.
            Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
            root.loadInto(groups);
            for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet()) {
                try {
                    // newInstance needs an accessible no-argument constructor; any failure is
                    // rethrown naming the group, which ends Application start-up.
                    LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().newInstance());
                } catch (Exception e) {
                    throw new IllegalStateException("route group " + group.getKey(), e);
                }
            }
        }
    }
}
