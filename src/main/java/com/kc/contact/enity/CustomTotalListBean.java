/*
 * Parsed reply for the customer counts: a success flag, a message and a list of CustomTotal
 * entries, each with three integer counts. The fields are filled only by deserialization, since
 * there are no setters.
 */
package com.kc.contact.enity;

import java.util.List;

/**
 * The customer counts of the customers tab (customer_filter_total):
 * {"success","msg","data":[{"mine","reservation","share"}]}.
 */
public class CustomTotalListBean {
    private boolean success;
    private String msg;
    private List<CustomTotal> data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public List<CustomTotal> getData() {
        return data;
    }

    /**
     * The counts are primitive ints, so a key missing from the JSON leaves its count at 0.
     */
    public static class CustomTotal {
        private int mine;
        private int reservation;
        private int share;

        public int getMine() {
            return mine;
        }

        public int getReservation() {
            return reservation;
        }

        public int getShare() {
            return share;
        }
    }
}
