package com.kc.clouddesk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.greendaodemo.gen.BlackListBeanDao;
import com.greendaodemo.gen.DaoMaster;
import com.kc.clouddesk.bean.BlackListDataBean;
import com.kc.common.entry.BlackListBean;
import com.kc.common.net.CommonApi;
import com.kc.common.util.LogUtils;
import com.kc.common.util.NetUtils;
import com.kc.common.util.ToastUtil;
import com.kc.common.util.WebConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.List;

/**
 * 本地黑名单（库 "xdtx" 的 BlackListBean 表）：启动时下载全部，通话后由 CallListenerService 补上比本地 id 大的。
 */
public class BlackListHelper {
    public static final String TAG = "blacklist";

    private static BlackListBeanDao getDao(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "xdtx", null);
        return new DaoMaster(helper.getWritableDatabase()).newSession().getBlackListBeanDao();
    }

    /**
     * 清除本地黑名单，之后重新下载
     */
    public static void clearBlacklistData(Context context) {
        try {
            getDao(context).deleteAll();
        } catch (Exception e) {
            LogUtils.saveToSDCard(e);
        }
    }

    /**
     * 从服务器下载全部黑名单存到本地
     *
     * @param showError 出错时是否提示
     */
    public static void queryBlackList(final Context context, final boolean showError) {
        if (!NetUtils.checkNet(context))
            return;

        OkGo.<String>post(WebConfig.getWebHost(context) + CommonApi.get().common_blacklist)//
                .params("k", "list")//
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            String body = response.body();
                            if (TextUtils.isEmpty(body)) {
                                return;
                            }
                            BlackListDataBean bean = new Gson().fromJson(body, BlackListDataBean.class);
                            if (bean.isSuccess()) {
                                insertIsBlackList(bean.getData(), context);
                            } else if (showError) {
                                ToastUtil.showToastRED(context, "" + bean.getMsg());
                            }
                        } catch (Exception e) {
                            LogUtils.saveToSDCard("查询黑名单数据出错=" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtils.saveToSDCard("查询黑名单出错=" + (response.getException() != null ? response.getException().getMessage() : ""));
                        if (showError) {
                            ToastUtil.toastNetError(context, response, "获取黑名单出错");
                        }
                    }
                });
    }

    /**
     * 存入本地，已有的黑名单 id 不重复存
     */
    public static void insertIsBlackList(List<BlackListBean> list, Context context) {
        if (list == null)
            return;
        try {
            BlackListBeanDao dao = getDao(context);
            for (BlackListBean bean : list) {
                long count = dao.queryBuilder()
                        .where(BlackListBeanDao.Properties.BlackListId.eq(bean.getBlackListId()))
                        .count();
                if (count == 0) {
                    bean.setId(null);
                    dao.insert(bean);
                }
            }
            Log.e(TAG, "黑名单共 " + dao.count() + " 条");
        } catch (Exception e) {
            LogUtils.saveToSDCard(e);
        }
    }
}
