/*
 * Replaces SmsManager in every test so that each send is appended to the static sent list after
 * Robolectric's own bookkeeping; tests read and clear that list.
 */
package com.kc.testing;

import android.app.PendingIntent;
import android.telephony.SmsManager;
import android.text.TextUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The SmsManager shadow of every test (robolectric.properties): keeps every SMS sent ("number=text"),
 * where Robolectric's own keeps only the last; with no SMS service to divide a text, a text stays one part.
 */
@Implements(SmsManager.class)
public class RecordingSmsManager extends ShadowSmsManager {
    public static final List<String> sent = new ArrayList<>();

    /**
     * Returns a one-element list for any text, so even a long text reaches
     * sendMultipartTextMessage as a single part and is recorded whole.
     */
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        return new ArrayList<>(Collections.singletonList(text));
    }

    @Implementation
    @Override
    protected void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
                                            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        // The super call keeps ShadowSmsManager's record of the last message; joining the parts
        // with no separator gives back the whole text.
        super.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
        sent.add(destinationAddress + "=" + TextUtils.join("", parts));
    }
}
