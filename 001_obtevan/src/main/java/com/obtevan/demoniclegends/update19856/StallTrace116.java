/*
 * Watches named spans for stalls. begin records the span's thread and start time and marks it
 * active, and end clears the flag. A daemon sampler, started lazily by begin, checks every 2
 * seconds for spans active 3 seconds or longer and logs the stack of their thread. remove drops a
 * span and shuts the sampler down when none remain, and a later begin starts a new one.
 */
package com.obtevan.demoniclegends.update19856;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StallTrace116 {
	private static final Logger LOG = LoggerFactory.getLogger("NewEraStallTrace");
	private static final Map<String, Span> SPANS = new ConcurrentHashMap<>();
	private static volatile ScheduledExecutorService sampler;

	private static final class Span {
		volatile WeakReference<Thread> thread;
		volatile long began;
		volatile boolean active;
		/**
		 * Only the sampler reads and writes this field, and MIN_VALUE means the span has never
		 * been reported.
		 */
		long reported = Long.MIN_VALUE;
	}

	public static void begin(String name) {
		Span span = SPANS.computeIfAbsent(name, key -> new Span());
		Thread thread = Thread.currentThread();
		// The thread is held weakly, so a finished thread is not kept reachable through the map.
		if (span.thread == null || span.thread.get() != thread)
			span.thread = new WeakReference<>(thread);
		span.began = System.nanoTime();
		span.active = true;
		if (sampler == null) {
			synchronized (StallTrace116.class) {
				if (sampler == null) {
					sampler = Executors.newSingleThreadScheduledExecutor(runnable -> {
						Thread thread2 = new Thread(runnable, "NewEra stall sampler");
						thread2.setDaemon(true);
						return thread2;
					});
					sampler.scheduleWithFixedDelay(StallTrace116::sample, 2, 2, TimeUnit.SECONDS);
				}
			}
		}
	}

	public static void end(String name) {
		Span span = SPANS.get(name);
		if (span != null)
			span.active = false;
	}

	static void sample() {
		long now = System.nanoTime();
		for (Map.Entry<String, Span> entry : SPANS.entrySet()) {
			Span span = entry.getValue();
			Thread thread = span.thread == null ? null : span.thread.get();
			if (!span.active || thread == null || !thread.isAlive() || now - span.began < 3_000_000_000L)
				continue;
			// Each span logs at most once per 30 seconds, and begin does not reset this, so a new
			// stall soon after a report stays silent.
			if (span.reported != Long.MIN_VALUE && now - span.reported < 30_000_000_000L)
				continue;
			StackTraceElement[] frames = thread.getStackTrace();
			// If the span ended while its stack was being captured, the frames belong to later
			// code and are not logged.
			if (!span.active)
				continue;
			span.reported = now;
			Throwable trace = new Throwable("Captured active " + entry.getKey() + " stack");
			trace.setStackTrace(Arrays.copyOf(frames, Math.min(frames.length, 64)));
			LOG.warn("New Era detected an unfinished {} lasting {} ms. This trace records the active code path; include latest.log when reporting a freeze.", entry.getKey(),
					TimeUnit.NANOSECONDS.toMillis(now - span.began), trace);
		}
	}

	public static synchronized void remove(String name) {
		SPANS.remove(name);
		if (SPANS.isEmpty() && sampler != null) {
			sampler.shutdownNow();
			sampler = null;
		}
	}

	private StallTrace116() {
	}
}
