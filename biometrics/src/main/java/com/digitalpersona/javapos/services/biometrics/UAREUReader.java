package com.digitalpersona.javapos.services.biometrics;

import jpos.JposException;

/** <code>UAREUReader</code> class provides a JavaPOS interface for the U.are.U 4000B fingerprint reader 
 */
public class UAREUReader extends UAREU4000BReader {
	/**
	 * ServiceInstanceFactory needs this public no-argument constructor to create the service.
	 */
	public UAREUReader() throws JposException {
		super();
	}

}
