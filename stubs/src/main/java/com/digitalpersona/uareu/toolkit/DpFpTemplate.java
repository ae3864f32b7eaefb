package com.digitalpersona.uareu.toolkit;

import com.digitalpersona.uareu.Fmd;

/**
 * Stand-in for the old reader SDK's template (stubs/): a stand-in {@link Fmd} with the ID that the
 * application gives it.
 */
public class DpFpTemplate {

	private final Fmd fmd;
	private int templateID;

	public DpFpTemplate(Fmd fmd) {
		this.fmd = fmd;
	}

	public Fmd getFmd() {
		return fmd;
	}

	public int getTemplateID() {
		return templateID;
	}

	public void setTemplateID(int templateID) {
		this.templateID = templateID;
	}
}
