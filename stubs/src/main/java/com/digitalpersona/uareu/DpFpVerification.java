package com.digitalpersona.uareu;

import com.digitalpersona.uareu.toolkit.DpFpFingerprintToolkit;
import com.digitalpersona.uareu.toolkit.DpFpMatchResult;
import com.digitalpersona.uareu.toolkit.DpFpTemplate;
import com.digitalpersona.uareu.toolkit.DpFpTemplateMatching;

/**
 * Stand-in for the old reader SDK's verification (stubs/). verify: one touch, then 4 with the
 * match result (7 when cancelled). identify: one touch, then 23 with the matches, best first: the
 * first only at search level 0 (Early Stop), all at 1 (Exhaustive); 24 on an error, 22 when
 * cancelled.
 */
public class DpFpVerification extends DpFpOperation {

	private int searchLevel;

	public void setSearchLevel(int searchLevel) {
		this.searchLevel = searchLevel;
	}

	public void verify(DpFpTemplate[] templates, String name) {
		start(name, 7, 10, () -> fire(4, new DpFpTemplateMatching().templateMatch(touch(), templates)));
	}

	public void identify(DpFpTemplate[] templates, String name) {
		start(name, 22, 24, () -> {
			DpFpTemplate probe = touch();
			Fmd[] candidates = new Fmd[templates.length];
			for (int i = 0; i < templates.length; i++) {
				candidates[i] = templates[i].getFmd();
			}
			int[] found = DpFpFingerprintToolkit.engine().Identify(probe.getFmd(), candidates, Engine.THRESHOLD);
			DpFpMatchResult[] results = new DpFpMatchResult[searchLevel == 0 ? Math.min(1, found.length) : found.length];
			for (int i = 0; i < results.length; i++) {
				results[i] = new DpFpMatchResult(0, templates[found[i]].getTemplateID());
			}
			fire(23, results);
		});
	}
}
