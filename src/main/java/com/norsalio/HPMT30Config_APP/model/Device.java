package com.norsalio.HPMT30Config_APP.model;

/**
 * One Bluetooth device found by the scan; rssi is the last signal strength seen.
 */
public class Device {

	private String name;
	private String address;
	private int rssi;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

}
