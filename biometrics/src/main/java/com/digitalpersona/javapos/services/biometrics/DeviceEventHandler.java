package com.digitalpersona.javapos.services.biometrics;

/**
 * The interface has a single method, so a lambda can serve as a handler.
 */
public interface DeviceEventHandler {
    /**
     * Used for reporting device specific events.
     * @param evt event
     */
	public void onEvent(DeviceEvent evt);
}
