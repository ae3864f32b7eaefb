package com.digitalpersona.uareu;

/**
 * Stand-in for the reader SDK's exception (stubs/): carries one of the reader's error codes.
 */
public class UareUException extends Exception {

	private static final long serialVersionUID = 1L;

	/** The reader's code for a device that can't be opened. */
	public static final int URU_E_INVALID_DEVICE = 0x05BA0015;
	/** The reader's code for templates that can't be compared. */
	public static final int URU_E_INVALID_FMD = 0x05BA00C9;
	/** The reader's code for an enrollment whose FMDs are missing or don't match each other. */
	public static final int DPFJ_E_ENROLLMENT_INVALID_SET = 0x05BA0130;

	private final int code;

	public UareUException(int code) {
		super(String.format("Reader error 0x%08X", code));
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
