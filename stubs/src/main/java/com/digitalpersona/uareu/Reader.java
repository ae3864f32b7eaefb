package com.digitalpersona.uareu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Stand-in for the fingerprint reader (stubs/). The sensor is a folder, system property
 * uareu.sensor (default "sensor"): a touch is an image file put into it. A capture takes the
 * first image by name as grey pixels and deletes it; it is cancelled by interrupting its thread.
 */
public class Reader {

	private final File folder = new File(System.getProperty("uareu.sensor", "sensor"));

	/** Throws when there is no sensor folder, as for an unplugged reader. */
	public void Open() throws UareUException {
		if (!folder.isDirectory()) {
			throw new UareUException(UareUException.URU_E_INVALID_DEVICE);
		}
	}

	/**
	 * Waits for an image; null once timeout milliseconds (none when negative) have passed or the
	 * thread is interrupted.
	 */
	public BufferedImage Capture(int timeout) {
		long end = System.currentTimeMillis() + timeout;
		try {
			while (true) {
				File[] files = folder.listFiles(File::isFile);
				if (files != null) {
					Arrays.sort(files);
					for (File file : files) {
						BufferedImage image = read(file);
						if (image != null) {
							file.delete();
							return image;
						}
					}
				}
				if (timeout >= 0 && System.currentTimeMillis() >= end) {
					return null;
				}
				Thread.sleep(50);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	private static BufferedImage read(File file) {
		try {
			BufferedImage image = ImageIO.read(file);
			if (image == null) {
				return null;
			}
			BufferedImage grey = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
			grey.getGraphics().drawImage(image, 0, 0, null);
			return grey;
		} catch (IOException e) {
			return null; // not an image, or not yet whole
		}
	}
}
