/*
 * A plain entity for one row of the CHILD_PARAMS table: a nullable Long id and seven String
 * fields, which childParamsDao reads and writes through the getters and setters. The isClick flag
 * is in neither the constructor arguments nor the table columns. It lives only in memory, starts
 * false, and is false again on any object newly built from a cursor row.
 */
package com.norsalio.HPMT30Config_APP.dbhelp;

public class childParams {
    /**
     * Nullable; when it is null, childParamsDao leaves the ID parameter unbound and the column
     * stays NULL.
     */
    private Long id;
    private String defaultParam;
    private String rageParam;
    private String rageExplainParam;
    private String unitParam;
    private String explainParam;
    private String argsParam;
    private String paramID;
    private boolean isClick = false;

    /**
     * Leaves every String and the id null, so an empty instance can be filled one field at a time
     * through the setters.
     */
    public childParams() {

    }

    public boolean isClick() {
        return isClick;
    }

    public void setClick(boolean click) {
        isClick = click;
    }

    /**
     * The argument order matches column ordinals 0 to 7 as read in childParamsDao.readEntity. All
     * seven parameters after id are Strings, so a swapped pair would compile and silently mix
     * columns.
     */
    public childParams(Long id, String defaultParam, String rageParam, String rageExplainParam,
                       String unitParam, String explainParam, String argsParam, String paramID) {
        this.id = id;
        this.defaultParam = defaultParam;
        this.rageParam = rageParam;
        this.rageExplainParam = rageExplainParam;
        this.unitParam = unitParam;
        this.explainParam = explainParam;
        this.argsParam = argsParam;
        this.paramID = paramID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDefaultParam() {
        return defaultParam;
    }

    public void setDefaultParam(String defaultParam) {
        this.defaultParam = defaultParam;
    }

    public String getRageParam() {
        return rageParam;
    }

    public void setRageParam(String rageParam) {
        this.rageParam = rageParam;
    }

    public String getRageExplainParam() {
        return rageExplainParam;
    }

    public void setRageExplainParam(String rageExplainParam) {
        this.rageExplainParam = rageExplainParam;
    }

    public String getUnitParam() {
        return unitParam;
    }

    public void setUnitParam(String unitParam) {
        this.unitParam = unitParam;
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
}
