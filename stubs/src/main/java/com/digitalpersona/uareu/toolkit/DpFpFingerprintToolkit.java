package com.digitalpersona.uareu.toolkit;

import com.digitalpersona.uareu.Engine;
import com.digitalpersona.uareu.UareUGlobal;

/**
 * Stand-in for the old reader SDK's toolkit (stubs/): FT_init takes the stand-in engine that the
 * operations and matching use, FT_terminate lets it go.
 */
public class DpFpFingerprintToolkit {

	private static Engine engine;

	public static synchronized void FT_init() {
		engine = UareUGlobal.GetEngine();
	}

	public static synchronized void FT_terminate() {
		engine = null;
	}

	public static synchronized Engine engine() {
		if (engine == null) {
			throw new IllegalStateException("FT_init has not been called");
		}
		return engine;
	}
}
