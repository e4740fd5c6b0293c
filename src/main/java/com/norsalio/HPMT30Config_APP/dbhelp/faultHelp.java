/*
 * Holds one fault help record as six nullable fields; faultHelpDao fills it through the
 * six-argument constructor or the setters when reading, and reads it back through the getters when
 * binding an insert.
 */
package com.norsalio.HPMT30Config_APP.dbhelp;

/**
 * A row of the FAULT_HELP table: one fault code with its name, reason, solution and type. The
 * constructor's argument order follows the DAO's column order.
 */
public class faultHelp {
    /**
     * The DAO's updateKeyAfterInsert returns null and never sets this, so id keeps whatever the
     * caller gave it, possibly null or repeated.
     */
    private Long id;
    private String code;
    private String name;
    private String reason;
    private String solution;
    private String type;

    /**
     * Leaves every field null; all six stay null until the setters fill them.
     */
    public faultHelp() {

    }

    public faultHelp(Long id, String code, String name, String reason, String solution, String type) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.reason = reason;
        this.solution = solution;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSolution() {
        return solution;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
