/*
 * Holds a fault's code, its name and an integer help position as a plain bean with getters and
 * setters and no logic of its own.
 */
package com.norsalio.HPMT30Config_APP.model;

public class FaultHistoryModel {

	private String Code;
	private String faultName;

	private int helpPosition;

	public String getCode() {
		return Code;
	}

	public void setCode(String code) {
		Code = code;
	}

	public String getFaultName() {
		return faultName;
	}

	public void setFaultName(String faultName) {
		this.faultName = faultName;
	}
	public void setHelpPosition(int helpPosition) {
		this.helpPosition = helpPosition;
	}
	public int getHelpPosition() {
		return helpPosition;
	}

}
