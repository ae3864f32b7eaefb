/*
 * Holds the state of one opened USB device: manager, device, claimed interface, its bulk-in,
 * bulk-out and interrupt endpoints, and the connection, all set by DPFPDDUsbOpenDevice.
 */
package com.digitalpersona.uareu.dpfpddusbhost;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class DPFPDDUsbHandle {
	
	public UsbDevice device;
	public UsbManager mUsbManager;
	public UsbInterface usbInterface = null;
	public UsbEndpoint EP_bulk_in = null;
	public UsbEndpoint EP_bulk_out = null;
	public UsbEndpoint EP_interrupt = null;
	public UsbDeviceConnection hConn;
}
