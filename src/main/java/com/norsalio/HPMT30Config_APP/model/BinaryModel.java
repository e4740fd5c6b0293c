package com.norsalio.HPMT30Config_APP.model;

import java.util.ArrayList;

/**
 * One bit group of a bit-type parameter, shown as a row of the bit dialog. bitArr holds the
 * group's option names; bitStr is the group's bits as a binary string.
 */
public class BinaryModel {

	private String name;
	private String title;
	private String bitStr;
	private String trueStr;
	private String fasleStr;
	private ArrayList<String> bitArr;
	private boolean check;
	private int index;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBitStr() {
		return bitStr;
	}

	public void setBitStr(String bitStr) {
		this.bitStr = bitStr;
	}

	public void setTrueStr(String trueStr) {
		this.trueStr = trueStr;
	}

	public void setFasleStr(String fasleStr) {
		this.fasleStr = fasleStr;
	}

	public ArrayList<String> getBitArr() {
		return bitArr;
	}

	public void setBitArr(ArrayList<String> bitArr) {
		this.bitArr = bitArr;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}
