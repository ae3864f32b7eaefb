package com.digitalpersona.uareu.toolkit;

import java.awt.Image;

/**
 * Stand-in for the old reader SDK's fingerprint image (stubs/): the grey image of one touch.
 */
public class DpFpImage {

	private final Image image;

	public DpFpImage(Image image) {
		this.image = image;
	}

	public Image getJavaImage() {
		return image;
	}
}
