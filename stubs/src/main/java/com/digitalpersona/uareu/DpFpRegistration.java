package com.digitalpersona.uareu;

import com.digitalpersona.uareu.toolkit.DpFpFingerprintToolkit;
import com.digitalpersona.uareu.toolkit.DpFpTemplate;

/**
 * Stand-in for the old reader SDK's registration (stubs/): four touches, then 5 with the new
 * template, or 8 when they don't match each other; 6 when cancelled.
 */
public class DpFpRegistration extends DpFpOperation {

	private boolean xtfTemplate;

	/** Kept; the stand-in makes one kind of template. */
	public void setXTFTemplate(boolean xtfTemplate) {
		this.xtfTemplate = xtfTemplate;
	}

	public void register() {
		start("registration thread", 6, 8, () -> {
			Fmd[] fmds = new Fmd[4];
			for (int i = 0; i < fmds.length; i++) {
				fmds[i] = touch().getFmd();
			}
			int[] next = { 0 };
			Fmd fmd = DpFpFingerprintToolkit.engine().CreateEnrollmentFmd(Fmd.Format.ANSI_378_2004, format -> {
				if (next[0] == fmds.length) {
					return null;
				}
				Engine.PreEnrollmentFmd pre = new Engine.PreEnrollmentFmd();
				pre.fmd = fmds[next[0]++];
				return pre;
			});
			fire(5, new DpFpTemplate(fmd));
		});
	}
}
