package com.digitalpersona.uareu.dpfpddusbhost;

/**
 * One supported reader found by DPFPDDUsbQueryDevices.
 */
public class DPFPDDUsbDeviceInfo {

	/**
	 * DeviceName is the path DPFPDDUsbOpenDevice and the permission check take.
	 */
	public int DeviceID;
	public String DeviceName;
	public int DeviceVID;
	public int DevicePID;
}
