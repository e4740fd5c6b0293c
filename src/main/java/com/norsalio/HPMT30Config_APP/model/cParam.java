/*
 * Holds one child parameter read from a JSON asset by JSONParsor.GetDataList: its default, range,
 * range explanation, unit, explanation and argument text. The id is the parent group's
 * data_group_args, not a value of its own. InitBluetoothData copies these fields into a
 * childParams row, taking the id as that row's parameter ID.
 */
package com.norsalio.HPMT30Config_APP.model;

public class cParam {

	private String defaultParam;
	/**
	 * Filled from the "rage" key of a data_detail entry.
	 */
	private String rageParam;
	private String rageExplainParam;
	private String unitParam;
	private String explainParam;
	private String argsParam;
	private String id;

	/**
	 * Set from "group_id" only when the group type is "D"; for any other type it stays null, and
	 * InitBluetoothData does not copy it.
	 */
	private String bit_id;


	public String getBit_id() {
		return bit_id;
	}
	public void setBit_id(String bit_id) {
		this.bit_id = bit_id;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
