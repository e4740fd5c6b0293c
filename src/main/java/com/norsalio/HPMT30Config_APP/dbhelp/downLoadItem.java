package com.norsalio.HPMT30Config_APP.dbhelp;

/**
 * A row of the DOWN_LOAD_ITEM table: one saved parameter set. Its modifiParam rows carry dwTag as
 * their downloadtag. The constructor's argument order follows the DAO's column order.
 */
public class downLoadItem {
    private Long id;
    private String downName;
    /**
     * Saved as "yyyy-MM-dd HH:mm:ss".
     */
    private String date;
    private String times;
    private String dwTag;

    public downLoadItem() {

    }

    public downLoadItem(Long id, String downName, String date, String times, String dwTag) {
        this.id = id;
        this.downName = downName;
        this.date = date;
        this.times = times;
        this.dwTag = dwTag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDownName() {
        return downName;
    }

    public void setDownName(String downName) {
        this.downName = downName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getDwTag() {
        return dwTag;
    }

    public void setDwTag(String dwTag) {
        this.dwTag = dwTag;
    }
}
