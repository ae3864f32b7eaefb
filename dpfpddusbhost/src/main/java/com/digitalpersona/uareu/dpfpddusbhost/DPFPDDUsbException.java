package com.digitalpersona.uareu.dpfpddusbhost;

public class DPFPDDUsbException extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * The reader's error code, handed on to the native driver; 96075807 (0x05BA001F) is
	 * URU_E_DEVICE_FAILURE. The exception carries no message text.
	 */
	public int retCode;
	/**
	 * Every throw in DPFPDDUsbHost uses 96075807, so retCode never tells failures apart.
	 */
	public DPFPDDUsbException(int retCode)
	{
		super();
		this.retCode = retCode;
	}

}
