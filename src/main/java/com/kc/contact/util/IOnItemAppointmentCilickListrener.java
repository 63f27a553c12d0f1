/*
 * Callback for a click on an appointment list item; it passes the view, its position and the
 * matching appointment.
 */
package com.kc.contact.util;

import android.view.View;

import com.kc.contact.enity.AppointmentBean;

public interface IOnItemAppointmentCilickListrener {
    void onItemClick(View v, int pos, AppointmentBean.DataBean dataBean);
}
