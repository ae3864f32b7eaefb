package com.digitalpersona.uareu;

/**
 * Stand-in for the reader SDK's fingerprint template (stubs/): the sensor image scaled to a grid
 * of grey levels, one byte a cell (see {@link Engine}).
 */
public class Fmd {

	public enum Format { ANSI_378_2004 }

	private final byte[] data;

	public Fmd(byte[] data) {
		this.data = data.clone();
	}

	public byte[] getData() {
		return data.clone();
	}
}
