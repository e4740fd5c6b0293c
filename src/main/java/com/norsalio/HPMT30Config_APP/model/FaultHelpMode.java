package com.norsalio.HPMT30Config_APP.model;

/**
 * One entry of the fault help JSON, as read by JSONParsor. initFaultData copies it into a
 * dbhelp.faultHelp row.
 */
public class FaultHelpMode {

	private String Code;
	private String name;
	private String reason;
	private String solution;
	private String type;

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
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
