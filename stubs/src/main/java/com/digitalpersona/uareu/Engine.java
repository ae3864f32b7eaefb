package com.digitalpersona.uareu;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the reader SDK's template engine (stubs/). A template is the image scaled to a
 * GRID x GRID grid of grey levels; two templates score the mean absolute difference of their
 * cells in units of PROBABILITY_ONE / 255, so the same image scores 0.
 */
public class Engine {

	public static final int PROBABILITY_ONE = 0x7FFFFFFF;
	public static final int GRID = 16;
	/** Scores under this are the same finger: a mean difference of about 5 grey levels. */
	public static final int THRESHOLD = PROBABILITY_ONE / 51;

	public static class PreEnrollmentFmd {
		public Fmd fmd;
		public int view_index;
	}

	public interface EnrollmentCallback {
		PreEnrollmentFmd GetFmd(Fmd.Format format);
	}

	public Fmd CreateFmd(BufferedImage image, Fmd.Format format) {
		BufferedImage grid = new BufferedImage(GRID, GRID, BufferedImage.TYPE_BYTE_GRAY);
		grid.getGraphics().drawImage(image.getScaledInstance(GRID, GRID, Image.SCALE_AREA_AVERAGING), 0, 0, null);
		byte[] cells = new byte[GRID * GRID];
		grid.getRaster().getDataElements(0, 0, GRID, GRID, cells);
		return new Fmd(cells);
	}

	public int Compare(Fmd fmd1, Fmd fmd2) throws UareUException {
		byte[] a = fmd1.getData(), b = fmd2.getData();
		if (a.length != GRID * GRID || b.length != a.length) {
			throw new UareUException(UareUException.URU_E_INVALID_FMD);
		}
		long sum = 0;
		for (int i = 0; i < a.length; i++) {
			sum += Math.abs((a[i] & 0xFF) - (b[i] & 0xFF));
		}
		return (int) (sum * (PROBABILITY_ONE / 255) / a.length);
	}

	/** The indices of the candidates that score under threshold, best first. */
	public int[] Identify(Fmd fmd, Fmd[] candidates, int threshold) throws UareUException {
		List<int[]> hits = new ArrayList<>();
		for (int i = 0; i < candidates.length; i++) {
			int score = Compare(fmd, candidates[i]);
			if (score < threshold) {
				hits.add(new int[] { i, score });
			}
		}
		hits.sort(Comparator.comparingInt(hit -> hit[1]));
		return hits.stream().mapToInt(hit -> hit[0]).toArray();
	}

	/** Pulls FMDs until the callback gives null; they must all match each other. */
	public Fmd CreateEnrollmentFmd(Fmd.Format format, EnrollmentCallback callback) throws UareUException {
		List<Fmd> fmds = new ArrayList<>();
		for (PreEnrollmentFmd pre; (pre = callback.GetFmd(format)) != null;) {
			for (Fmd other : fmds) {
				if (Compare(pre.fmd, other) >= THRESHOLD) {
					throw new UareUException(UareUException.DPFJ_E_ENROLLMENT_INVALID_SET);
				}
			}
			fmds.add(pre.fmd);
		}
		if (fmds.isEmpty()) {
			throw new UareUException(UareUException.DPFJ_E_ENROLLMENT_INVALID_SET);
		}
		int[] sums = new int[GRID * GRID];
		for (Fmd fmd : fmds) {
			byte[] cells = fmd.getData();
			Arrays.setAll(sums, i -> sums[i] + (cells[i] & 0xFF));
		}
		byte[] mean = new byte[sums.length];
		for (int i = 0; i < sums.length; i++) {
			mean[i] = (byte) (sums[i] / fmds.size());
		}
		return new Fmd(mean);
	}
}
