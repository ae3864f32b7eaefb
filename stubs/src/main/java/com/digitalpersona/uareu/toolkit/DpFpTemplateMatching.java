package com.digitalpersona.uareu.toolkit;

import com.digitalpersona.uareu.Engine;
import com.digitalpersona.uareu.UareUException;

/**
 * Stand-in for the old reader SDK's matching (stubs/): compares a template with the registered
 * ones at once; the first that scores under {@link Engine#THRESHOLD} is the match.
 */
public class DpFpTemplateMatching {

	public DpFpMatchResult templateMatch(DpFpTemplate template, DpFpTemplate[] templates) throws DpFpMatchException {
		if (template == null || templates == null) {
			throw new DpFpMatchException("No template to match");
		}
		try {
			for (DpFpTemplate registered : templates) {
				if (DpFpFingerprintToolkit.engine().Compare(template.getFmd(), registered.getFmd()) < Engine.THRESHOLD) {
					return new DpFpMatchResult(0, registered.getTemplateID());
				}
			}
		} catch (UareUException e) {
			throw new DpFpMatchException(e.getMessage());
		}
		return new DpFpMatchResult(1, -1);
	}
}
