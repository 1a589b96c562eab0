package com.obtevan.demoniclegends.integration;

import com.obtevan.demoniclegends.client.resources.BundledModelStreams;
import com.obtevan.demoniclegends.update19814.LokiPose73;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.joml.Matrix4f;

/** The chained Loki's seated rig and the bounds of his chained mesh. */
public final class ChainedLokiData {
    private static double[] bounds;

    /**
     * Model-space bounds of the bundled chained mesh: 0 to 2 the minimum x, y, z, 3 to 5 the
     * maximum. Each vertex is 8 floats, position first.
     */
    public static synchronized double bound(int index) {
        if (bounds == null) {
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(BundledModelStreams.chainedLoki(null)))) {
                in.readInt();
                int count = in.readInt();
                double[] box = { Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
                for (int i = 0; i < count; i++) {
                    float value = in.readFloat();
                    int slot = i % 8;
                    if (slot < 3) { box[slot] = Math.min(box[slot], value); box[slot + 3] = Math.max(box[slot + 3], value); }
                }
                bounds = box;
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read chained Loki bounds", e);
            }
        }
        return bounds[index];
    }

    /** Fills one matrix per bone with the seated pose of the "chained" clip. */
    public static void apply(Matrix4f[] bones) {
        LokiPose73.melee("chained", 0F, bones);
    }

    private ChainedLokiData() {}
}
