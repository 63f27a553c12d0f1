/*
 * Holds a list of PlanContentListBean entries, each wrapping one plan_content string, through
 * plain getters and setters with no checks. WordsBean has the same shape, but the two nested
 * classes are distinct types, so their lists cannot be assigned to each other.
 */
package com.kc.call01.entity;

import java.util.List;

public class Market {

    private List<PlanContentListBean> plan_content_list;

    public List<PlanContentListBean> getPlan_content_list() {
        return plan_content_list;
    }

    public void setPlan_content_list(List<PlanContentListBean> plan_content_list) {
        this.plan_content_list = plan_content_list;
    }

    public static class PlanContentListBean {

        private String plan_content;

        public String getPlan_content() {
            return plan_content;
        }

        public void setPlan_content(String plan_content) {
            this.plan_content = plan_content;
        }
    }
}
