/*
 * Plans how per-bone vertex arrays of eight floats per vertex are packed into draw batches. The
 * constructor walks the bones in order, cuts each bone's floats into slices and adds one slot per
 * slice. A batch closes at 24 slots or 32,768 vertices, so one large bone can span several
 * batches. The accessors read, for each batch and slot, the source bone, float offset and float
 * length, plus the batch's vertex total.
 */
package com.obtevan.demoniclegends.client.performance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits per-bone vertex data into batches of at most PALETTE_SIZE bone slices and
 * MAX_VERTICES vertices.
 */
public final class RigBatchPlan {
  public static final int PALETTE_SIZE = 24;
  public static final int MAX_VERTICES = 32_768;

  private final int[][] palettes;
  private final int[][] offsets;
  private final int[][] lengths;
  private final int[] vertexCounts;

  public RigBatchPlan(float[][] sourceVertices) {
    List<int[]> nextPalettes = new ArrayList<>();
    List<int[]> nextOffsets = new ArrayList<>();
    List<int[]> nextLengths = new ArrayList<>();
    List<Integer> counts = new ArrayList<>();
    int[] bones = new int[PALETTE_SIZE];
    int[] sourceOffsets = new int[PALETTE_SIZE];
    int[] sourceLengths = new int[PALETTE_SIZE];
    int palette = 0;
    int vertices = 0;

    for (int bone = 0; bone < sourceVertices.length; bone++) {
      // 32 floats are four vertices of eight floats, one quad; because the 32,768 cap is a
      // multiple of 4, every slice then also holds whole quads.
      if (sourceVertices[bone].length % 32 != 0) {
        throw new IllegalArgumentException("Expected complete rig quads");
      }
      int offset = 0;
      while (offset < sourceVertices[bone].length) {
        // Flushing before a slot is added means a batch never closes empty, and a just-filled
        // batch closes on the next slice; a zero-length bone adds no slot.
        if (palette == PALETTE_SIZE || vertices == MAX_VERTICES) {
          nextPalettes.add(Arrays.copyOf(bones, palette));
          nextOffsets.add(Arrays.copyOf(sourceOffsets, palette));
          nextLengths.add(Arrays.copyOf(sourceLengths, palette));
          counts.add(vertices);
          palette = 0;
          vertices = 0;
        }
        // A bone of 40,000 vertices (320,000 floats) going into an empty batch takes 262,144
        // floats (32,768 vertices). The next pass flushes, and the rest starts a new batch at
        // offset 262,144 with length 57,856 floats, or 7,232 vertices.
        int count =
            Math.min(sourceVertices[bone].length - offset, (MAX_VERTICES - vertices) * 8);
        bones[palette] = bone;
        sourceOffsets[palette] = offset;
        sourceLengths[palette++] = count;
        vertices += count / 8;
        offset += count;
      }
    }

    // Flushes the open batch; with no bones, or only empty ones, batches() returns 0.
    if (palette > 0) {
      nextPalettes.add(Arrays.copyOf(bones, palette));
      nextOffsets.add(Arrays.copyOf(sourceOffsets, palette));
      nextLengths.add(Arrays.copyOf(sourceLengths, palette));
      counts.add(vertices);
    }

    palettes = nextPalettes.toArray(int[][]::new);
    offsets = nextOffsets.toArray(int[][]::new);
    lengths = nextLengths.toArray(int[][]::new);
    vertexCounts = counts.stream().mapToInt(Integer::intValue).toArray();
  }

  public int batches() {
    return palettes.length;
  }

  public int bones(int batch) {
    return palettes[batch].length;
  }

  public int bone(int batch, int slot) {
    return palettes[batch][slot];
  }

  public int vertices(int batch) {
    return vertexCounts[batch];
  }

  /**
   * Offsets and lengths count floats, not vertices; divide by 8 to get vertices.
   */
  public int offset(int batch, int slot) {
    return offsets[batch][slot];
  }

  public int length(int batch, int slot) {
    return lengths[batch][slot];
  }
}
