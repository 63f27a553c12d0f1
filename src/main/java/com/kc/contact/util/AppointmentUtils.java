/*
 * Keeps the appointment list as one JSON string in SPUtils under Tools.FLAG. saveAppo overwrites
 * it whole, and removeAppo reads it, drops one entry and saves it back.
 */
package com.kc.contact.util;

import android.util.Log;

import com.google.gson.Gson;
import com.kc.common.util.SPUtils;
import com.kc.contact.enity.AppointmentBean;

import java.util.List;

public class AppointmentUtils {


    public static void saveAppo(String json) {     //存储预约
        SPUtils.put(Tools.FLAG, json);
    }

    public static void removeAppo(AppointmentBean.DataBean dataBean) {   //移除某个预约
        String mySp = (String) SPUtils.get(Tools.FLAG, "");
        Gson gson = new Gson();
        AppointmentBean appointments = gson.fromJson(mySp, AppointmentBean.class);
        // Assumes a list was saved before; there is no null check here, unlike AlertUtils.
        List<AppointmentBean.DataBean> data = appointments.getData();
        Log.e("devlog", data.size() + "  移除前");
        for (AppointmentBean.DataBean dataBeans : data) {
            if (dataBeans.getRv_id().equals(dataBean.getRv_id())) {
                // Only the first entry with a matching rv_id is removed. The break is needed
                // because removing during a for-each would throw on the next iteration.
                data.remove(dataBeans);
                break;
            }
        }
        appointments.setData(data);
        Log.e("devlog", data.size() + "  移除后");
        // The whole list is written back, replacing the stored string.
        saveAppo(gson.toJson(appointments));
    }
}
