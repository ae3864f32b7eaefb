package com.digitalpersona.uareu.dpfpddusbhost;

/**
 * The supported readers, as parallel arrays: entry i is vendor VendorID[i], product ProductID[i].
 */
public class DPFPDDUsbDeviceTable {

	/**
	 * Keep both arrays the same length; lookups index them together.
	 */
	public static final int[] VendorID = { 0x05BA, 0x05BA, 0x05BA };
	public static final int[] ProductID = { 0x0007, 0x0008, 0x000A };
}
