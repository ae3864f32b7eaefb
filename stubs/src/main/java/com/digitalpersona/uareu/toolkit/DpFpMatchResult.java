package com.digitalpersona.uareu.toolkit;

/**
 * Stand-in for the old reader SDK's match result (stubs/): result 0 and the matched template's
 * ID, or a non-zero result.
 */
public class DpFpMatchResult {

	private final int result;
	private final int templateID;

	public DpFpMatchResult(int result, int templateID) {
		this.result = result;
		this.templateID = templateID;
	}

	public int getResult() {
		return result;
	}

	public int getTemplateID() {
		return templateID;
	}
}
