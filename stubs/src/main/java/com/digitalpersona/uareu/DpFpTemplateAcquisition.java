package com.digitalpersona.uareu;

/**
 * Stand-in for the old reader SDK's template acquisition (stubs/): one touch, then 11 with the
 * template; 12 when cancelled.
 */
public class DpFpTemplateAcquisition extends DpFpOperation {

	public void acquireTemplate() {
		start("acquisition thread", 12, 10, () -> fire(11, touch()));
	}
}
