/*
 * Keeps the latest 4096 positive timing samples in a ring buffer, overwriting the oldest, and
 * reports their mean and percentiles in milliseconds.
 */
package com.obtevan.demoniclegends.performance;

import java.util.Arrays;

/** Fixed-size ring buffer of timing samples in nanoseconds. */
public final class TimingSamples {
	private final long[] values = new long[4096];
	private int count, cursor;

	public void clear() { count = cursor = 0; }

	public void add(long nanos) {
		if (nanos <= 0L) return;
		values[cursor] = nanos;
		cursor = (cursor + 1) % values.length;
		count = Math.min(count + 1, values.length);
	}

	public int count() { return count; }

	public double meanMs() {
		if (count == 0) return 0;
		double sum = 0;
		for (int i = 0; i < count; i++) sum += values[i];
		return sum / count / 1_000_000.0;
	}

	public double percentileMs(double percent) {
		if (count == 0) return 0;
		long[] sorted = Arrays.copyOf(values, count);
		Arrays.sort(sorted);
		// Uses the nearest-rank index: a percent of 0.9 over 10 samples gives ceil(9) - 1 = 8, the
		// ninth smallest. percent is clamped to 0..1, and 0 maps to index 0.
		int index = Math.max(0, (int) Math.ceil(Math.max(0, Math.min(1, percent)) * count) - 1);
		return sorted[index] / 1_000_000.0;
	}
}
