/*
 * A plain holder for a parameter record: a nullable Long id plus the Strings explainParam,
 * argsParam, paramID and imgId. It is set all at once through the five-argument constructor, or
 * field by field through the setters after the empty constructor, which leaves every field null.
 */
package com.norsalio.HPMT30Config_APP.dbhelp;

public class superParam {
    private Long id;
    private String explainParam;
    private String argsParam;
    private String paramID;
    private String imgId;

    /**
     * All four parameters after id are Strings, so swapped arguments compile and land in the wrong
     * fields.
     */
    public superParam(Long id, String explainParam, String argsParam, String paramID, String imgId) {
        this.id = id;
        this.explainParam = explainParam;
        this.argsParam = argsParam;
        this.paramID = paramID;
        this.imgId = imgId;
    }

    public superParam() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getExplainParam() {
        return explainParam;
    }

    public void setExplainParam(String explainParam) {
        this.explainParam = explainParam;
    }

    public String getArgsParam() {
        return argsParam;
    }

    public void setArgsParam(String argsParam) {
        this.argsParam = argsParam;
    }

    public String getParamID() {
        return paramID;
    }

    public void setParamID(String paramID) {
        this.paramID = paramID;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }
}
