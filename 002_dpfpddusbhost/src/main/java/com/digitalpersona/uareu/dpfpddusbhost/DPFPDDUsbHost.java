package com.digitalpersona.uareu.dpfpddusbhost;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Iterator;

public class DPFPDDUsbHost extends Application {

	public native static int DPFPDDUsbInit(Object native_obj);
	
	public native static Context DPFPDDUsbGetContext();

	private static final int USB_CONTROL_TIMEOUT = 1000;
	private static final int USB_BULK_TIMEOUT = 5000;
	private static final byte USB_RECIP_DEVICE = 0x00;
	private static final byte USB_ENDPOINT_OUT = 0x00;
	private static final byte USB_ENDPOINT_IN = (byte) 0x80;
	private static final byte USB_REQ_SET_CONFIGURATION = 0x09;
	private static final byte USB_REQ_GET_DESCRIPTOR = 0x06;
	private static final byte USB_VENDOR_REQUEST = 0x40;
	private static final byte USB_VENDOR_REQUEST_READ = (byte) 0xC0;
	private static final byte USB_REQUEST_WRITE = 0x0C;
	private static final int USB_VALUE = 0x0100;

	public static int DPFPDDUsbGetDeviceCount(Context appContext){
		
		int i=0, count=0;
		UsbManager manager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while(deviceIterator.hasNext()){
			UsbDevice device = deviceIterator.next();
			// A device is counted once per matching table entry, so VendorID and ProductID are
			// read as parallel arrays of equal length.
			for(i=0 ; i < DPFPDDUsbDeviceTable.VendorID.length ; i++){
				if(device.getVendorId() == DPFPDDUsbDeviceTable.VendorID [i]){
					if(device.getProductId()==DPFPDDUsbDeviceTable.ProductID[i]){
						count++;
					}
				}
			}
		}
		return count;
	}
	
	/**
	 * The array always has dev_cnt slots; if fewer devices match, the trailing slots stay null.
	 */
	public static DPFPDDUsbDeviceInfo[] DPFPDDUsbQueryDevices(Context appContext, int dev_cnt){
		
		int i, count=0;
		DPFPDDUsbDeviceInfo []DeviceInfo;
		
		DeviceInfo= new DPFPDDUsbDeviceInfo[dev_cnt];
		UsbManager manager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while(deviceIterator.hasNext()){
			UsbDevice device = deviceIterator.next();
			for(i=0 ; i < DPFPDDUsbDeviceTable.VendorID.length ; i++){
				if(device.getVendorId() == DPFPDDUsbDeviceTable.VendorID [i]){
					if(device.getProductId()==DPFPDDUsbDeviceTable.ProductID[i]){
						// Matches beyond dev_cnt are dropped, since the device list can change
						// after the count was taken.
						if (count < dev_cnt) {
							try {
								DeviceInfo[count] = new DPFPDDUsbDeviceInfo();
								DeviceInfo[count].DeviceID = device.getDeviceId();
								DeviceInfo[count].DeviceName = device.getDeviceName();
								DeviceInfo[count].DeviceVID = device.getVendorId();
								DeviceInfo[count].DevicePID = device.getProductId();
								count++;
							} catch (Exception e) {

							}
						}
					}
				}
			}
		}
		return DeviceInfo;
	}
	
	/**
	 * Returns true if permission is already held. Otherwise it asks through the pending intent and
	 * returns false, and the user's answer arrives later. Throws when no device has that name.
	 */
	public static boolean DPFPDDUsbCheckAndRequestPermissions(Object appContext, Object mPermissionIntent,
			String DeviceName) throws DPFPDDUsbException{
		UsbDevice device;
		
		UsbManager manager = (UsbManager) ((Context) appContext).getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while(deviceIterator.hasNext()){
			device = deviceIterator.next();
			if(DeviceName.equals(device.getDeviceName())){
				if(manager.hasPermission(device)){
					return true;		//Permission granted
				} else{
					manager.requestPermission(device, (PendingIntent) mPermissionIntent);
					return false;		//we don't have permission for this device
				}
			}
		}
		throw new DPFPDDUsbException(96075807); //device not found
		
	}
	
	/**
	 * Never requests permission: it throws if permission is missing or the name is not found.
	 */
	public static DPFPDDUsbHandle DPFPDDUsbOpenDevice(Context appContext, String DeviceName) throws DPFPDDUsbException{
		boolean found = false;
		DPFPDDUsbHandle hDev = new DPFPDDUsbHandle();
		
		hDev.mUsbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = hDev.mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while(deviceIterator.hasNext()){
			hDev.device = deviceIterator.next();
			if(DeviceName.equals(hDev.device.getDeviceName())){
				found = true;
				if(hDev.mUsbManager.hasPermission(hDev.device)){
					
				} else{
					hDev = null;
					throw new DPFPDDUsbException(96075807);
				}
				break;
			}
		}
		if (!found) {
			throw new DPFPDDUsbException(
					96075807); // device not found
		}

		// Endpoints are taken by index, in the order bulk in, bulk out, interrupt; their type and
		// direction are not checked.
		hDev.usbInterface = hDev.device.getInterface(0);
		hDev.EP_bulk_in  = hDev.usbInterface.getEndpoint(0);
		hDev.EP_bulk_out = hDev.usbInterface.getEndpoint(1);
		hDev.EP_interrupt = hDev.usbInterface.getEndpoint(2);

		
		// openDevice returns null on failure. Claiming with force true detaches any kernel driver
		// bound to the interface.
		hDev.hConn = hDev.mUsbManager.openDevice(hDev.device);
		if(hDev.hConn!=null){
			if(hDev.hConn.claimInterface(hDev.usbInterface,true) == false){
				throw new DPFPDDUsbException(96075807);
			}
		}
		else
			throw new DPFPDDUsbException(96075807);
		
		
		// A shared scratch buffer for the setup transfers below; 64 bytes holds the descriptor
		// read.
		byte[] buffer = new byte[64];
		
		//Set Configuration
		hDev.hConn.controlTransfer(USB_RECIP_DEVICE | USB_ENDPOINT_OUT,
				USB_REQ_SET_CONFIGURATION, 0x0000, 0x0000, buffer, 0,
				USB_CONTROL_TIMEOUT);
		//Get configuration descriptor
		hDev.hConn.controlTransfer(
				(byte) (USB_RECIP_DEVICE | USB_ENDPOINT_IN),
				(byte) USB_REQ_GET_DESCRIPTOR, (short) 0x0200, (short) 0x0000,
				buffer, (byte) 64, USB_CONTROL_TIMEOUT);

		
		// Selects configuration 1 after the earlier request set configuration 0. The results of
		// these setup transfers are not checked.
		hDev.hConn.controlTransfer(0x00, 0x09, 1, 0x00, buffer, 0x0000, USB_CONTROL_TIMEOUT);
		hDev.hConn.controlTransfer(
				0xC0, USB_REQUEST_WRITE, 0x0000,
				0x0000, buffer, (byte) 8, USB_CONTROL_TIMEOUT);
		
		
		return hDev;
	}
	
	/**
	 * Releases the interface before closing the connection, and does nothing when no connection
	 * was opened.
	 */
	public static void DPFPDDUsbCloseDevice(DPFPDDUsbHandle hDev){
		
		if (hDev.hConn != null) {
			hDev.hConn.releaseInterface(hDev.usbInterface);
			hDev.hConn.close();
		}
	}
	
	
	/**
	 * Reads exactly data_len bytes from bulk in within 5 s; a short read throws instead of
	 * returning partial data.
	 */
	public static byte[] DPFPDDUsbReadData(DPFPDDUsbHandle hDev, int data_len) throws DPFPDDUsbException{
		byte[] buffer = new byte[data_len];
		int bytes_transferred;
		
		if (hDev.hConn != null) {
			bytes_transferred = hDev.hConn.bulkTransfer(hDev.EP_bulk_in, buffer, data_len, USB_BULK_TIMEOUT);
			if(bytes_transferred != data_len)
				throw new DPFPDDUsbException(96075807);
			return buffer;
		}
		else
			throw new DPFPDDUsbException(
					96075807);
		
	}
	
	/**
	 * Sends data_len bytes from tx_buffer on bulk out within 5 s; anything short of data_len
	 * throws.
	 */
	public static void DPFPDDUsbWriteData(DPFPDDUsbHandle hDev, byte[] tx_buffer, int data_len) throws DPFPDDUsbException{
		
		int bytes_transferred;
		
		if(hDev==null){
			throw new DPFPDDUsbException(96075807);
		}
		if (hDev.hConn != null) {
			bytes_transferred = hDev.hConn.bulkTransfer(hDev.EP_bulk_out, tx_buffer, data_len, USB_BULK_TIMEOUT);
			if(bytes_transferred != data_len)
				throw new DPFPDDUsbException(96075807);
		}
		else
			throw new DPFPDDUsbException(
					96075807);
	}

	
	/**
	 * Gives two uppercase hex characters per byte, so {0x0A, 0x1F} becomes "0A1F".
	 */
	public static String bytesToHex(byte[] bytes) {
	    char[] hexArray = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};        
	    char[] hexChars = new char[bytes.length * 2];
	    int v;
	    for ( int j = 0; j < bytes.length; j++ ) {
	        v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
	
	public static int DPFPDDUsbReadStatusReg(DPFPDDUsbHandle hDev) throws DPFPDDUsbException {
		int dwRegisters = 0;
		byte[] regArray = { 0, 0, 0, 0, 0, 0, 0, 0 };
		int bytes_transferred = 0;

		if (hDev.hConn != null) {
			bytes_transferred = hDev.hConn.controlTransfer(
					(byte) USB_VENDOR_REQUEST_READ, USB_REQUEST_WRITE, 0,
					0, regArray, 8, USB_CONTROL_TIMEOUT);
			if (bytes_transferred == 8) {
				// Builds the value little-endian from reply bytes 4 to 7 and ignores bytes 0 to 3.
				// For example, bytes 01 02 03 04 give 0x04030201.
				dwRegisters = regArray[7] << 24;
				dwRegisters += regArray[6] << 16;
				dwRegisters += regArray[5] << 8;
				dwRegisters += regArray[4];
				return dwRegisters;
			} else
				throw new DPFPDDUsbException(
						96075807);
		}
		else
			throw new DPFPDDUsbException(
					96075807);
	}

	
	public static void DPFPDDUsbSendCommand(DPFPDDUsbHandle hDev, short command) throws DPFPDDUsbException{
		
		boolean bSuccess = false;
		int dwRegisters = 0 ;
		int nRetries = 20;
		byte[] buffer = { 0, 0, 0, 0, 0, 0, 0, 0 };
		int bytesTransffered;
		
		//waiting for device ready
		while (nRetries-- > 0) {
			dwRegisters = DPFPDDUsbReadStatusReg(hDev);

			 bSuccess = ((dwRegisters & 0x4000) == 0);
			 if (bSuccess) {
				 break;
			 }
 
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
		
		if (bSuccess == false) {
			throw new DPFPDDUsbException(96075807);
		}
		
		//Send Command
		bytesTransffered = hDev.hConn.controlTransfer(USB_VENDOR_REQUEST, USB_REQUEST_WRITE, USB_VALUE,
				command, buffer, 0x01, USB_CONTROL_TIMEOUT);

		 if (bytesTransffered != 1){
				throw new DPFPDDUsbException( 96075807 );
		 }
		
	}
	
	/**
	 * Exposes the raw descriptor of the open connection, so hConn must be non-null.
	 */
	public static int DPFPDDUsbGetFD(DPFPDDUsbHandle hDev){
		int FD = hDev.hConn.getFileDescriptor();
		return FD;
	}
	
}
