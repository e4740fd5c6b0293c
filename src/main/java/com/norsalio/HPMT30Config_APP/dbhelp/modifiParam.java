/*
 * A plain holder for a parameter record: a nullable Long id plus the Strings name, contain, value
 * and downloadtag. Equality looks only at name, so two records with the same name but different
 * values count as equal.
 */
package com.norsalio.HPMT30Config_APP.dbhelp;

public class modifiParam {
    private Long id;
    private String name;
    private String contain;
    private String value;
    private String downloadtag;

    public modifiParam() {

    }

    public modifiParam(Long id, String name, String contain, String value, String downloadtag) {
        this.id = id;
        this.name = name;
        this.contain = contain;
        this.value = value;
        this.downloadtag = downloadtag;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContain() {
        return contain;
    }

    public void setContain(String contain) {
        this.contain = contain;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDownloadtag() {
        return downloadtag;
    }

    public void setDownloadtag(String downloadtag) {
        this.downloadtag = downloadtag;
    }

    /**
     * When obj is a modifiParam, this record's name must be non-null or name.equals throws
     * NullPointerException. Any other obj, including null, falls back to Object identity, which
     * gives false for null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof modifiParam) {
            modifiParam s = (modifiParam) obj;
            return this.name.equals(s.getName());
        }
        return super.equals(obj);
    }
}
