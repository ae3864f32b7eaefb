package com.digitalpersona.uareu;

/**
 * Stand-in for the reader SDK's entry point (stubs/): hands out the template engine.
 */
public class UareUGlobal {

	private static final Engine engine = new Engine();

	public static Engine GetEngine() {
		return engine;
	}
}
