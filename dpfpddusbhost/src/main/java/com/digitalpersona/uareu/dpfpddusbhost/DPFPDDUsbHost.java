/*
 * Wraps Android's UsbManager in static helpers that find, describe, open and drive USB devices,
 * beside two native entry points. Devices are either matched against the paired VendorID/ProductID
 * arrays of DPFPDDUsbDeviceTable (count and query) or reported in full as semicolon-separated
 * key:value strings (enumeration). A caller gets permission through
 * DPFPDDUsbCheckAndRequestPermissions, then DPFPDDUsbOpenDevice returns a DPFPDDUsbHandle whose
 * connection every later call uses: status reads and commands go over control transfers and data
 * over the bulk endpoints, until DPFPDDUsbCloseDevice releases it. Every DPFPDDUsbException thrown
 * here carries the same code, and tracing reaches the log only when DPTRACE_ON is set.
 */
package com.digitalpersona.uareu.dpfpddusbhost;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DPFPDDUsbHost extends Application {

	private static Map<String, Integer> m_BcdInfo = new HashMap<String, Integer>();

    private static boolean IsLogEnabled()
	{
		boolean bDoLogs = false;
		try {
			// Tracing is enabled when the "DPTRACE_ON" system property is a non-zero number
	    	bDoLogs = (0 != Integer.parseInt(System.getProperty("DPTRACE_ON")) );
	    } catch ( Exception e ) {
	    	/* Failed to get "DPTRACE_ON" system property or parse it */
	    }
	    return bDoLogs;
	}
    /**
     * Evaluated once at class load, so changing DPTRACE_ON afterwards does not turn tracing on or
     * off.
     */
    private static final boolean doLogs = IsLogEnabled();
    private static void DTRACE(String text){
        if (doLogs) {
            Log.w("USBHost", text);
        }
    }

    // Native methods definitions
	public native static int DPFPDDUsbInit(Object native_obj);
	
	public native static Context DPFPDDUsbGetContext();

	/**
	 * Timeouts in milliseconds: 1 s for control transfers, 5 s for bulk reads and writes.
	 */
	private static final int USB_CONTROL_TIMEOUT = 1000;
	private static final int USB_BULK_TIMEOUT = 5000;
	private static final byte USB_RECIP_DEVICE = 0x00;
	private static final byte USB_ENDPOINT_OUT = 0x00;
	private static final byte USB_ENDPOINT_IN = (byte) 0x80;
	private static final byte USB_REQ_SET_CONFIGURATION = 0x09;
	private static final byte USB_REQ_GET_DESCRIPTOR = 0x06;
	/**
	 * bmRequestType values for vendor requests addressed to the device: 0x40 sends host to device,
	 * 0xC0 reads device to host.
	 */
	private static final byte USB_VENDOR_REQUEST = 0x40;
	private static final byte USB_VENDOR_REQUEST_READ = (byte) 0xC0;
	/**
	 * The same request code 0x0C serves both the status read in DPFPDDUsbReadStatusReg and the
	 * command write in DPFPDDUsbSendCommand.
	 */
	private static final byte USB_REQUEST_WRITE = 0x0C;
	private static final int USB_VALUE = 0x0100;

	/**
	 * Counts attached devices whose vendor and product IDs match a pair at the same index of the
	 * table arrays; a device matching several entries is counted once per entry. Its result is the
	 * natural dev_cnt for DPFPDDUsbQueryDevices, which matches the same way.
	 */
	public static int DPFPDDUsbGetDeviceCount(Context appContext){
		
		int i=0, count=0;
		UsbManager manager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while(deviceIterator.hasNext()){
			UsbDevice device = deviceIterator.next();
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
	 * Fills an array of exactly dev_cnt slots, in device-list order, with ID, path, VID and PID of
	 * matching devices. Matches beyond dev_cnt are dropped, and if fewer than dev_cnt devices
	 * match, the remaining slots stay null.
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
						if (count < dev_cnt) {
							try {
								// If a getter throws here, count is not advanced, so the next
								// match overwrites this slot.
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
     * Finds the device whose path DeviceName ends with, a suffix match unlike the exact match in
     * DPFPDDUsbOpenDevice. Returns true if permission is already held; otherwise starts Android's
     * asynchronous permission request, whose answer arrives through the given PendingIntent, and
     * returns false, so the caller must wait for that answer and check again. appContext must be a
     * Context and mPermissionIntent a PendingIntent, or the casts throw ClassCastException.
     */
    public static boolean DPFPDDUsbCheckAndRequestPermissions(Object appContext, Object mPermissionIntent, String DeviceName) throws DPFPDDUsbException
    {
    	DTRACE("==> DPFPDDUsbCheckAndRequestPermissions(" + DeviceName + ")");

        UsbManager aUsbManager = (UsbManager) ((Context) appContext).getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = aUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        UsbDevice device = null;

        while (deviceIterator.hasNext()) {
            device = deviceIterator.next();
            if (DeviceName.endsWith(device.getDeviceName())) {
            	if(aUsbManager.hasPermission(device))
            	{
	            	DTRACE("<== DPFPDDUsbCheckAndRequestPermissions --> true");
	            	return true;
            	}
            	aUsbManager.requestPermission(device, (PendingIntent)mPermissionIntent);
            	DTRACE("<== DPFPDDUsbCheckAndRequestPermissions --> false");
            	return false;
            }
        }
    	DTRACE("DPFPDDUsbCheckAndRequestPermissions: Device " + DeviceName + " not found");
    	// Reached only when no attached device matches DeviceName.
    	throw new DPFPDDUsbException(96075807);
    }

    // -------------------------------
    // getDeviceList - should identify the devices connected and apply the proper filter
    // -------------------------------
    public static String[] DPFPDDUsbEnumDevices(Context appContext) throws DPFPDDUsbException
    {
    	// Builds one string per attached device that reports non-zero VID and PID and a
    	// manufacturer name; unlike the query methods it ignores the device table. Each string is
    	// key:value fields, each followed by ';', e.g.
    	// file:<path>;vid:2059;pid:265;rev:256;serial:...;manufacturer:...;product:...;configval:1;
    	// and then the interface and endpoint fields from RawDescriptorParser. Numbers are written
    	// in decimal. A device whose processing throws is left out silently.
    	DTRACE("==> DPFPDDUsbEnumDevices(" + appContext.getPackageName() + ")");

        UsbManager aUsbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = aUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        UsbDevice device = null;
        List<String> deviceInfoList = new ArrayList<String>();

		final char separator = ';';

        while (deviceIterator.hasNext()) {
	        device = deviceIterator.next();
    		int nVendorId = 0;
    		int nProductId = 0;
    		String strManufacturer = null;
    		try {
    			nVendorId = device.getVendorId();
    			nProductId = device.getProductId();
    			strManufacturer = device.getManufacturerName();
        	} catch ( Exception e ) {
        		// vendor, product or manufacturer not available
        	}

    		// getManufacturerName can return null; such devices, and those reporting a zero ID,
    		// are skipped entirely.
    		if( 0 != nVendorId && 0 != nProductId && null != strManufacturer ) {
	    		if ( strManufacturer.equalsIgnoreCase("CROSSMATCH") ) {
	    			// A device with this manufacturer string but another VID gets the fixed
	    			// VID/PID pair; the raw descriptor below replaces it again whenever a
	    			// connection can be opened.
	    			if ( 0x080b != nVendorId ) {
	    				// override VID/PID for Crossmatch devices reporting another vendor
		    			nVendorId = 0x080b;
		    			nProductId = 0x0109;
	    			}
	    		}
	    		try {
	    			StringBuilder pidInfo = new StringBuilder();

	    			String deviceName = device.getDeviceName();
	                String strProduct = device.getProductName();
	                String strSerial = null;
	                // Get bcdDevice and serial from the raw descriptors
	                int nBcdDevice = 0;
	                byte aRawDescriptor[] = new byte[0];
	                UsbDeviceConnection conn = null;
                    // Without permission no connection is opened and the raw descriptor stays
                    // empty: rev stays 0, serial is blank, the API IDs are kept and
                    // RawDescriptorParser adds only interface_cnt:0.
                    if(aUsbManager.hasPermission(device)) {
                        conn = aUsbManager.openDevice(device);
                    }
	                if (null != conn) {
	                	aRawDescriptor = conn.getRawDescriptors();
	                	// The connection is needed only for the descriptor and serial, so it is
	                	// closed at once.
	                	strSerial = conn.getSerial();
	                	conn.close();

	                	// idVendor  : offset=08 size=2
	                	if( 10 <= aRawDescriptor.length ) {
	                		// Device descriptor fields are little-endian, e.g. bytes 0B 08 at
	                		// offsets 8 and 9 give 0x0B + 0x08*256 = 2059; each field is read only
	                		// if the array is long enough to hold it.
	                		nVendorId = (0x00FF & aRawDescriptor[8]) + ((0x00FF & aRawDescriptor[9]) * 256);
	                	}
	                	// idProduct : offset=10 size=2
	                	if( 12 <= aRawDescriptor.length ) {
	                		nProductId = (0x00FF & aRawDescriptor[10]) + ((0x00FF & aRawDescriptor[11]) * 256);
	                	}
	                	// bcdDevice : offset=12 size=2
	                	if( 14 <= aRawDescriptor.length ) {
	                		nBcdDevice = (0x00FF & aRawDescriptor[12]) + ((0x00FF & aRawDescriptor[13]) * 256);
	                	}
	                }

	                pidInfo.append("file:");
	                pidInfo.append(deviceName);
	                pidInfo.append(separator);
	                pidInfo.append("vid:");
	                pidInfo.append(nVendorId);
	                pidInfo.append(separator);
	                pidInfo.append("pid:");
	                pidInfo.append(nProductId);
	                pidInfo.append(separator);
	                pidInfo.append("rev:");
	                pidInfo.append(nBcdDevice);
	                pidInfo.append(separator);
	                pidInfo.append("serial:");
	                if (null != strSerial) pidInfo.append(strSerial);
	                pidInfo.append(separator);
	                pidInfo.append("manufacturer:");
	                if (null != strManufacturer) pidInfo.append(strManufacturer);
	                pidInfo.append(separator);
	                pidInfo.append("product:");
	                if (null != strProduct) pidInfo.append(strProduct);
	                pidInfo.append(separator);

	                // configval from the API is preferred; the flag tells RawDescriptorParser not
	                // to add its own.
	                boolean bConfigFound = false;
	                try{
						int nConfigIdx = 0;
						pidInfo.append("configval:");
						// obtain "configval" from API
						pidInfo.append(device.getConfiguration(nConfigIdx).getId());
		                pidInfo.append(separator);

		                bConfigFound = true;
	                } catch ( Exception e ) {
	                	// configuration not available; the raw descriptor parser adds "configval"
	                }
	                // "interface" and endpoints are obtained from the raw descriptor
	            	pidInfo.append(RawDescriptorParser(aRawDescriptor, separator, bConfigFound));

	                DTRACE("Device found: " + pidInfo.toString());
	                deviceInfoList.add(pidInfo.toString());
	            } catch ( Exception e ) {
	            }
    		}
        }

        // toArray fills the presized array in list order; no matching devices give an empty array,
        // not null.
        String[] strings = new String[deviceInfoList.size()];
        strings = deviceInfoList.toArray(strings);

        DTRACE("<== DPFPDDUsbEnumDevices()");
        return strings;
    }

    // Builds interface and endpoint info from the UsbDevice API objects
    private static String DescriptorParser(UsbDevice usbDevice, char separator)
    {
    	// Produces the same interface and endpoint keys as RawDescriptorParser, but from the
    	// UsbInterface and UsbEndpoint objects. Null interfaces and endpoints are skipped while
    	// their loop index is still written, so numbering can have gaps; interface_cnt counts only
    	// non-null interfaces, while endp_cnt is the API count.
    	int nInterfaceCnt = 0;
    	StringBuilder pidInfo = new StringBuilder();

        for (int nInterfaceIdx = 0; nInterfaceIdx < usbDevice.getInterfaceCount(); nInterfaceIdx++ ) {
            UsbInterface usbInt = usbDevice.getInterface(nInterfaceIdx);
        	if (null == usbInt) {
        		continue;
        	}
    		nInterfaceCnt++;
    		pidInfo.append("interface:");
    		pidInfo.append(nInterfaceIdx);
            pidInfo.append(separator);
    		pidInfo.append("id:");
    		pidInfo.append(usbInt.getId());
            pidInfo.append(separator);
    		pidInfo.append("altsettings:");
    		pidInfo.append(usbInt.getAlternateSetting());
            pidInfo.append(separator);
    		pidInfo.append("class:");
    		pidInfo.append(usbInt.getInterfaceClass());
            pidInfo.append(separator);
    		pidInfo.append("subcl:");
    		pidInfo.append(usbInt.getInterfaceSubclass());
            pidInfo.append(separator);
    		pidInfo.append("proto:");
    		pidInfo.append(usbInt.getInterfaceProtocol());
            pidInfo.append(separator);
    		pidInfo.append("endp_cnt:");
    		pidInfo.append(usbInt.getEndpointCount());
            pidInfo.append(separator);
            for ( int nEndpIdx = 0; nEndpIdx < usbInt.getEndpointCount(); nEndpIdx++ ) {
            	UsbEndpoint usbEp = usbInt.getEndpoint(nEndpIdx);
            	if (null == usbEp) {
            		continue;
            	}
        		pidInfo.append("endp:");						// input index
        		pidInfo.append(nEndpIdx);
                pidInfo.append(separator);
        		pidInfo.append("addr:");						// bEndpointAddress
        		pidInfo.append(usbEp.getAddress());
                pidInfo.append(separator);
        		pidInfo.append("attrs:");						// bmAttributes
        		pidInfo.append(usbEp.getAttributes());
                pidInfo.append(separator);
        		pidInfo.append("interval:");					// bInterval (not MaxBurst)
        		pidInfo.append(usbEp.getInterval());
                pidInfo.append(separator);
        		pidInfo.append("maxpacksize:");					// wMaxPacketSize
        		pidInfo.append(usbEp.getMaxPacketSize());
                pidInfo.append(separator);
            }
        }
   		// The count is known only after the loop, so it is inserted at the front; the result
   		// always starts with interface_cnt:N followed by the separator.
   		pidInfo.insert(0, "interface_cnt:" + nInterfaceCnt + separator);
   		return pidInfo.toString();
    }

    // Raw descriptor parser: walks the descriptors and reports
    //   configuration, interface and endpoint fields.
    private static String RawDescriptorParser(byte[] aRawDesc, char separator, boolean bConfigAlreadyAdded) {
        // Walks the concatenated descriptors, each starting with its length byte and type byte.
        // Type 2 (configuration) gives configval from offset 5 unless already added, type 4
        // (interface) gives a sequential interface number and offsets 2 to 7, and type 5
        // (endpoint) gives offsets 2 to 6.
        int nInterfaceCnt = 0;
    	int nEndpCnt = 0;
    	int nEndpIdx = 0;
    	boolean bConfigFound = bConfigAlreadyAdded;
    	StringBuilder pidInfo = new StringBuilder();

        int index = 0;
        // Both the length and type bytes must be present; a single trailing byte ends the walk.
        while ( (index + 1) < aRawDesc.length ) {
            int nFullDescLen = 0x00FF & aRawDesc[index];
            int nDescType = 0x00FF & aRawDesc[index + 1];

            if (2 == nDescType && !bConfigFound) {
            	bConfigFound = true;
	    		pidInfo.append("configval:");
	    		pidInfo.append(0x00FF & aRawDesc[index + 5]);		// bConfigurationValue
	            pidInfo.append(separator);
            }
            else if (4 == nDescType) {
            	// Offset 7 is the last field read, so a truncated interface descriptor stops the
            	// walk and drops everything after it.
            	if( ((index + 7) >= aRawDesc.length) ) break;	// required data not available

	    		pidInfo.append("interface:");
	    		pidInfo.append(nInterfaceCnt);										// input counted sequentially
	            pidInfo.append(separator);
    			nInterfaceCnt++;

	    		pidInfo.append("id:");
	    		pidInfo.append(0x00FF & aRawDesc[index + 2]);		// bInterfaceNumber
	            pidInfo.append(separator);
	    		pidInfo.append("altsettings:");
	    		pidInfo.append(0x00FF & aRawDesc[index + 3]);		// bAlternateSetting
	            pidInfo.append(separator);
	            // Endpoint descriptors are reported only after an interface declaring at least one
	            // endpoint; the count is not decremented, so every endpoint descriptor up to the
	            // next interface is reported, numbered from 0 again for each interface.
	            nEndpCnt = 0x00FF & aRawDesc[index + 4];			// bNumEndpoints
	            nEndpIdx = 0;
	    		pidInfo.append("class:");
	    		pidInfo.append(0x00FF & aRawDesc[index + 5]);		// bInterfaceClass
	            pidInfo.append(separator);
	    		pidInfo.append("subcl:");
	    		pidInfo.append(0x00FF & aRawDesc[index + 6]);		// bInterfaceSubClass
	            pidInfo.append(separator);
	    		pidInfo.append("proto:");
	    		pidInfo.append(0x00FF & aRawDesc[index + 7]);		// bInterfaceProtocol
	            pidInfo.append(separator);
	    		pidInfo.append("endp_cnt:");
	    		pidInfo.append(nEndpCnt);										// bNumEndpoints
	            pidInfo.append(separator);
            }
            else if ((5 == nDescType) && (0 < nEndpCnt)) {
                if( ((index + 6) >= aRawDesc.length) ) break;	// required data not available

	    		pidInfo.append("endp:");						// input index
	    		pidInfo.append(nEndpIdx);
	            pidInfo.append(separator);
    			nEndpIdx++;
	    		pidInfo.append("addr:");						// bEndpointAddress
	    		pidInfo.append(0x00FF & aRawDesc[index + 2]);
	            pidInfo.append(separator);
	    		pidInfo.append("attrs:");						// bmAttributes
	    		pidInfo.append(0x00FF & aRawDesc[index + 3]);
	            pidInfo.append(separator);
	    		pidInfo.append("interval:");					// bInterval (not MaxBurst)
	    		pidInfo.append(0x00FF & aRawDesc[index + 6]);
	            pidInfo.append(separator);
	    		// Little-endian: bytes 40 00 give 0x40 + (0x00 << 8) = 64, and 00 02 give 512.
	    		int wMaxPacketSize = (0x00FF & aRawDesc[index + 4]) + ((0x00FF & aRawDesc[index + 5]) << 8);
	    		pidInfo.append("maxpacksize:");					// wMaxPacketSize
	    		pidInfo.append(wMaxPacketSize);
	            pidInfo.append(separator);
            }
            // The length byte decides where the next descriptor starts; after a 9-byte interface
            // descriptor the walk moves to index + 9.
            index += nFullDescLen;
        }
   		// As in DescriptorParser, the interface count goes in front once the walk is done.
   		pidInfo.insert(0, "interface_cnt:" + nInterfaceCnt + separator);
   		return pidInfo.toString();
    }

	/**
	 * Opens the device whose path equals DeviceName exactly. Permission must already be granted,
	 * or it throws; it also throws when no device matches, the connection cannot be opened or
	 * interface 0 cannot be claimed. The returned handle keeps the connection open until
	 * DPFPDDUsbCloseDevice.
	 */
	public static DPFPDDUsbHandle DPFPDDUsbOpenDevice(Context appContext, String DeviceName) throws DPFPDDUsbException{
		boolean found = false;
		DTRACE("==> DPFPDDUsbOpenDevice(" + DeviceName + ")");
		DPFPDDUsbHandle hDev = new DPFPDDUsbHandle();
		
		hDev.mUsbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
		HashMap<String, UsbDevice> deviceList = hDev.mUsbManager.getDeviceList();
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		while(deviceIterator.hasNext()){
			hDev.device = deviceIterator.next();
			if(DeviceName.equals(hDev.device.getDeviceName())){
				found = true;
				DTRACE("Device found");
				if(hDev.mUsbManager.hasPermission(hDev.device)){
					
				} else{
					hDev = null;
					DTRACE("DPFPDDUsbOpenDevice: Device " + DeviceName + " - no access right");
					throw new DPFPDDUsbException(96075807);
				}
				break;
			}
		}
		if (!found) {
			DTRACE("DPFPDDUsbOpenDevice: Device " + DeviceName + " - no device");
			throw new DPFPDDUsbException(
					96075807); // device not found
		}

		// Endpoints are taken by position on interface 0: index 0 as bulk in, 1 as bulk out, 2 as
		// interrupt.
		hDev.usbInterface = hDev.device.getInterface(0);
		hDev.EP_bulk_in  = hDev.usbInterface.getEndpoint(0);
		hDev.EP_bulk_out = hDev.usbInterface.getEndpoint(1);
		hDev.EP_interrupt = hDev.usbInterface.getEndpoint(2);

		
		DTRACE("openDevice()");
		hDev.hConn = hDev.mUsbManager.openDevice(hDev.device);
		if(hDev.hConn!=null){
			// claimInterface with force=true detaches any kernel driver bound to the interface; on
			// failure the connection is closed before throwing, so the caller is never left
			// holding an open connection.
			if(hDev.hConn.claimInterface(hDev.usbInterface,true) == false){
				hDev.hConn.close();
				throw new DPFPDDUsbException(96075807);
			}
		}
		else {
			DTRACE("openDevice() --> null");
			throw new DPFPDDUsbException(96075807);
		}
		
		
		// Initialisation on the claimed connection, in this order: SET_CONFIGURATION with value 0,
		// GET_DESCRIPTOR with wValue 0x0200 (configuration descriptor, index 0) into up to 64
		// bytes, SET_CONFIGURATION with value 1, then an 8-byte vendor read with request 0x0C.
		// This buffer is scratch space shared by all four transfers.
		byte[] buffer = new byte[64];
		
		//Set Configuration
		hDev.hConn.controlTransfer(USB_RECIP_DEVICE | USB_ENDPOINT_OUT,
				USB_REQ_SET_CONFIGURATION, 0x0000, 0x0000, buffer, 0,
				USB_CONTROL_TIMEOUT);
		//Get configuration descriptor
		hDev.hConn.controlTransfer(
				USB_RECIP_DEVICE | USB_ENDPOINT_IN,
				USB_REQ_GET_DESCRIPTOR, 0x0200, 0x0000,
				buffer, 64, USB_CONTROL_TIMEOUT);

		
		hDev.hConn.controlTransfer(USB_RECIP_DEVICE | USB_ENDPOINT_OUT, USB_REQ_SET_CONFIGURATION, 1, 0x00, buffer, 0x0000, USB_CONTROL_TIMEOUT);
		// Same vendor read as DPFPDDUsbReadStatusReg, issued once here with its reply discarded.
		hDev.hConn.controlTransfer(
				0xC0, USB_REQUEST_WRITE, 0x0000,
				0x0000, buffer, 8, USB_CONTROL_TIMEOUT);
		
		
		DTRACE("<== DPFPDDUsbOpenDevice() --> <handle>");
		return hDev;
	}
	
	/**
	 * Releases the interface before closing the connection, and does nothing when no connection
	 * was opened. hDev must not be null. Once closed, hConn is null, so further calls do nothing.
	 */
	public static void DPFPDDUsbCloseDevice(DPFPDDUsbHandle hDev){
		
		if (hDev.hConn != null) {
			hDev.hConn.releaseInterface(hDev.usbInterface);
			hDev.hConn.close();
			hDev.hConn = null;
		}
	}
	
	
	public static byte[] DPFPDDUsbReadData(DPFPDDUsbHandle hDev, int data_len) throws DPFPDDUsbException{
		// Allocates a fresh buffer of data_len bytes per call and blocks up to 5 s; a short or
		// failed read (bulkTransfer returning fewer bytes or -1) throws, so a returned array
		// always holds exactly data_len received bytes. hDev must not be null.
		byte[] buffer = new byte[data_len];
		int bytes_transferred;
		
		// hConn is null after DPFPDDUsbCloseDevice, so reading through a closed handle throws.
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
	
	public static void DPFPDDUsbWriteData(DPFPDDUsbHandle hDev, byte[] tx_buffer, int data_len) throws DPFPDDUsbException{
		
		int bytes_transferred;
		
		// Unlike the read, a null handle is reported as DPFPDDUsbException rather than failing on
		// the field access.
		if(hDev==null){
			throw new DPFPDDUsbException(96075807);
		}
		if (hDev.hConn != null) {
			// Sends the first data_len bytes of tx_buffer; anything but a complete transfer,
			// including -1 on error or timeout, throws.
			bytes_transferred = hDev.hConn.bulkTransfer(hDev.EP_bulk_out, tx_buffer, data_len, USB_BULK_TIMEOUT);
			if(bytes_transferred != data_len)
				throw new DPFPDDUsbException(96075807);
		}
		else
			throw new DPFPDDUsbException(
					96075807);
	}

	
	public static String bytesToHex(byte[] bytes) {
	    // Two uppercase hex digits per byte, high nibble first: {0x0A, 0xFF} gives 0AFF, and an
	    // empty array gives an empty string.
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
			// Vendor IN request of 8 bytes into regArray; only a full 8-byte reply is accepted.
			bytes_transferred = hDev.hConn.controlTransfer(
					USB_VENDOR_REQUEST_READ, USB_REQUEST_WRITE, 0,
					0, regArray, 8, USB_CONTROL_TIMEOUT);
			if (bytes_transferred == 8) {
				// Builds the value little-endian from reply bytes 4 to 7 and ignores bytes 0 to 3.
				// For example, bytes 01 02 03 04 give 0x04030201. Each byte is masked with 0xFF so
				// that Java's signed bytes don't set the bits above them.
				dwRegisters = (regArray[7] & 0xFF) << 24;
				dwRegisters += (regArray[6] & 0xFF) << 16;
				dwRegisters += (regArray[5] & 0xFF) << 8;
				dwRegisters += regArray[4] & 0xFF;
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
		// Up to 20 status reads 50 ms apart, so the wait for readiness lasts about 1 s before
		// giving up.
		int nRetries = 20;
		byte[] buffer = { 0, 0, 0, 0, 0, 0, 0, 0 };
		int bytesTransffered;
		
		//waiting for device ready
		while (nRetries-- > 0) {
			// A failed status read throws out of the loop at once instead of being retried.
			dwRegisters = DPFPDDUsbReadStatusReg(hDev);

			 // Ready means bit 0x4000 of the status value is clear: 0x00000001 is ready,
			 // 0x00004001 is not.
			 bSuccess = ((dwRegisters & 0x4000) == 0);
			 if (bSuccess) {
				 break;
			 }
 
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Cancelled: stop waiting and keep the interrupt for the caller.
				Thread.currentThread().interrupt();
				break;
			}
		}
		
		// Reached with bSuccess false after all retries or after an interrupt.
		if (bSuccess == false) {
			throw new DPFPDDUsbException(96075807);
		}
		
		//Send Command
		bytesTransffered = hDev.hConn.controlTransfer(USB_VENDOR_REQUEST, USB_REQUEST_WRITE, USB_VALUE,
				command, buffer, 0x01, USB_CONTROL_TIMEOUT);

		 // The command travels in wIndex with wValue 0x0100, plus one data byte from the zeroed
		 // buffer; exactly one byte must be sent.
		 if (bytesTransffered != 1){
				throw new DPFPDDUsbException( 96075807 );
		 }
		
	}
	
	/**
	 * Exposes the raw descriptor of the open connection, so hConn must be non-null: after
	 * DPFPDDUsbCloseDevice, hConn is null and this throws. The descriptor belongs to hConn and is
	 * no longer valid once the connection is closed.
	 */
	public static int DPFPDDUsbGetFD(DPFPDDUsbHandle hDev){
		return hDev.hConn.getFileDescriptor();
	}
	
}
