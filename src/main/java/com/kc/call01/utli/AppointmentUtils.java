/*
 * Keeps the appointment list as one JSON string under the "myFlag" key: saveAppo replaces it
 * whole, and removeAppo parses it, drops one entry and saves the result back.
 */
package com.kc.call01.utli;

import android.util.Log;

import com.google.gson.Gson;
import com.kc.common.util.SPUtils;
import com.kc.contact.enity.AppointmentBean;

import java.util.Iterator;
import java.util.List;

public class AppointmentUtils {
    public static void saveAppo(String json) {
        SPUtils.put("myFlag", json);
    }

    /**
     * Expects a stored list with data; only the first entry whose rv_id equals the given one is
     * removed, and no alarm is cancelled here.
     */
    public static void removeAppo(AppointmentBean.DataBean appo) {
        String json = (String) SPUtils.get("myFlag", "");
        Gson gson = new Gson();
        AppointmentBean appointmentBean = gson.fromJson(json, AppointmentBean.class);
        List<AppointmentBean.DataBean> allList = appointmentBean.getData();
        Log.e("devlog",allList.size()+"  移除前");
        Iterator<AppointmentBean.DataBean> it = allList.iterator();
        while (it.hasNext()){
            AppointmentBean.DataBean dataBean =  it.next();
            if (dataBean.getRv_id().equals(appo.getRv_id())){
                it.remove();
                break;
            }
        }

        appointmentBean.setData(allList);
        Log.e("devlog",allList.size()+"  移除后");
        saveAppo(gson.toJson(appointmentBean));
    }
}
