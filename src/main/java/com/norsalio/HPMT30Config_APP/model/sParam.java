/*
 * Holds one parameter group: its explanation, argument text and image id, plus the list of cParam
 * children parsed from that group's data_detail array. InitBluetoothData copies the group fields
 * into a superParam row and each child into a childParams row.
 */
package com.norsalio.HPMT30Config_APP.model;

import java.util.ArrayList;

public class sParam {

	private String explainParam;
	private String argsParam;
	private ArrayList<cParam> sList;
	private String imgId;

	public ArrayList<cParam> getsList() {
		return sList;
	}

	public void setsList(ArrayList<cParam> list) {
		this.sList = list;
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

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}

}
