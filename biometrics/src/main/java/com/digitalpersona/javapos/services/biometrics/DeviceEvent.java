package com.digitalpersona.javapos.services.biometrics;

/**
 * What the reader did: a DPFPConstants event id (DP_EVENT_*) and its data, such as a BIR or an
 * error code.
 */
public class DeviceEvent {

	private final int id;
	/**
	 * Null for the sensor status events, a byte[] BIR for enroll and verify, and an Integer reader
	 * code for the two failure ids, as onEvent casts them.
	 */
	private final Object data;

	public DeviceEvent(int id, Object data) {
		this.id = id;
		this.data = data;
	}

	public int getId() {
		return id;
	}

	public Object getData() {
		return data;
	}
}
