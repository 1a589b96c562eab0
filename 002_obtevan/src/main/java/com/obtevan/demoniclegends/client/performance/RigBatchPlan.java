/*
 * Groups bones that have geometry into consecutive batches of up to 24. For each batch it records
 * the bone indices it holds and its total vertex count at eight floats per vertex.
 */
package com.obtevan.demoniclegends.client.performance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Partitions rig bones into draw batches of at most PALETTE_SIZE used bones. */
public final class RigBatchPlan {

    public static final int PALETTE_SIZE = 24;

    private final int[][] palettes;
    private final int[] vertexCounts;

    public RigBatchPlan(float[][] boneMeshes) {
        List<int[]> palettes = new ArrayList<>();
        List<Integer> vertexCounts = new ArrayList<>();
        int[] palette = new int[PALETTE_SIZE];
        int count = 0;
        int vertices = 0;
        for (int bone = 0; bone < boneMeshes.length; bone++) {
            // Each quad is four vertices of eight floats, so a bone mesh must be a multiple of 32
            // floats; an empty mesh passes this check.
            if (boneMeshes[bone].length % 32 != 0) {
                throw new IllegalArgumentException("Expected complete rig quads");
            }
            // Empty bones take no palette slot, so the bone indices in a batch need not be
            // contiguous.
            if (boneMeshes[bone].length == 0) {
                continue;
            }
            palette[count++] = bone;
            vertices += boneMeshes[bone].length / 8;
            if (count == PALETTE_SIZE) {
                // Cloning lets the same scratch array be refilled for the next batch; 30 non-empty
                // bones yield batches of 24 and 6.
                palettes.add(palette.clone());
                vertexCounts.add(vertices);
                count = 0;
                vertices = 0;
            }
        }
        // The last partial batch is trimmed to its real size, so bones(batch) reports 6 rather
        // than 24 in that example.
        if (count > 0) {
            palettes.add(Arrays.copyOf(palette, count));
            vertexCounts.add(vertices);
        }
        this.palettes = palettes.toArray(int[][]::new);
        this.vertexCounts = vertexCounts.stream().mapToInt(Integer::intValue).toArray();
    }

    public int batches() {
        return palettes.length;
    }

    public int bones(int batch) {
        return palettes[batch].length;
    }

    public int bone(int batch, int local) {
        return palettes[batch][local];
    }

    public int vertices(int batch) {
        return vertexCounts[batch];
    }
}
