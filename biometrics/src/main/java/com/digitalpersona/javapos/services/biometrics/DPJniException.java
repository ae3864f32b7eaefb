/*
 * A checked exception that carries a native return code in the public retCode field and has no
 * message text.
 */
package com.digitalpersona.javapos.services.biometrics;

public class DPJniException extends Exception {
	
	private static final long serialVersionUID = 1L;
	public int retCode;
	public DPJniException(int retCode)
	{
		super();
		this.retCode = retCode;
	}

}
