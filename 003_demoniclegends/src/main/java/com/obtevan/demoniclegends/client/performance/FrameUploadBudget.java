/*
 * Limits the buffer uploads, vertices and elapsed time granted within one frame, counted between
 * calls to reset.
 */
package com.obtevan.demoniclegends.client.performance;

/** Per-frame budget for VBO uploads. */
public final class FrameUploadBudget {
    public static final int BUFFERS = 1;
    public static final int VERTICES = 32 * 1024;
    public static final long NANOS = 2_000_000L; // 2ms

    private int buffers, vertices;
    private long first = Long.MIN_VALUE;

    public void reset() { buffers = vertices = 0; first = Long.MIN_VALUE; }

    /**
     * The first grant after reset is accepted for any non-negative size and starts the timer;
     * later grants are held to BUFFERS, VERTICES and NANOS since that first grant, and negative
     * sizes are always refused.
     */
    public boolean grant(int bufferVertices, long nanos) {
        if (bufferVertices < 0 || buffers >= BUFFERS) return false;
        if (buffers > 0 && (vertices + bufferVertices > VERTICES
                || nanos - first >= NANOS)) return false;
        if (first == Long.MIN_VALUE) first = nanos;
        buffers++; vertices += bufferVertices; return true;
    }
}
