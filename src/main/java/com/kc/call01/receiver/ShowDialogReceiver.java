/*
 * Reuses the contact module's receiver unchanged except for this one hook, which names the screen
 * its notification opens.
 */
package com.kc.call01.receiver;

import com.kc.call01.activity.AppointmentActivity;

/**
 * Fired by the alarm AlertUtils.alert sets for an appointment: contact's receiver, whose notification opens
 * the call agent's appointment list.
 */
public class ShowDialogReceiver extends com.kc.contact.receiver.ShowDialogReceiver {

    @Override
    protected Class<?> appointmentList() {
        return AppointmentActivity.class;
    }
}
