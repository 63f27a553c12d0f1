package com.kc.common.entry;

/**
 * One colleague from the server ({"name","work_mobile","private_mobile","department","title"}).
 * selected and sortKey are list state kept on the bean: the check mark and the quick-index letter.
 */
public class WorkMateBean {
    private String name;
    private String work_mobile;
    private String private_mobile;
    private String department;
    private String title;
    private boolean selected;
    private String sortKey;

    public String getName() {
        return name;
    }

    public String getWork_mobile() {
        return work_mobile;
    }

    public String getPrivate_mobile() {
        return private_mobile;
    }

    public String getDepartment() {
        return department;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }
}
