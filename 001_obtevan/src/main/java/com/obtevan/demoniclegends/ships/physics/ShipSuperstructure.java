/*
 * Walks every block position of a box around and above a ship's hull, one position per call, so a
 * caller can spread the scan over many steps. The box is the wall bounds widened by up to four
 * blocks on each side in X and Z, running from one below the deck up to a height capped by
 * surfaceY and maxY. The constructor validates the bounds and rejects oversized scans, and create
 * turns those rejections into null. Callers drain positions through hasNext and next, which share
 * one cursor. candidate and candidateAt filter block ids, and extend grows a six-int bounds array.
 */
package com.obtevan.demoniclegends.ships.physics;

import com.obtevan.demoniclegends.ships.ShipSlicer;

/**
 * Lazy, bounded scan of the hull superstructure. It includes a small side
 * margin for sails and top-rig blocks beside the core wall/deck bounds.
 */
public final class ShipSuperstructure {
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int nx;
    private final int nz;
    private final int ny;
    private final int coreMinX;
    private final int coreMaxX;
    private final int coreMinZ;
    private final int coreMaxZ;
    private final long count;
    private long scanCursor;

    /**
     * Returns null rather than throwing when the wall bounds are malformed or the scan would be
     * too large, so callers only need a null check.
     */
    public static ShipSuperstructure create(int[] wall, int deck, int surfaceY, int maxY) {
        try {
            return new ShipSuperstructure(wall, deck, surfaceY, maxY);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public ShipSuperstructure(int[] wall, int deck, int surfaceY, int maxY) {
        // The wall array holds min x, y, z at indices 0 to 2 and max x, y, z at indices 3 to 5,
        // and each min must not exceed its max.
        if (wall == null || wall.length != 6 || wall[0] > wall[3] || wall[1] > wall[4]
                || wall[2] > wall[5])
            throw new IllegalArgumentException("Invalid upper ship bounds");
        long width = (long) wall[3] - wall[0] + 1L, length = (long) wall[5] - wall[2] + 1L;
        // Each horizontal side is capped at 256 blocks, and a surfaceY below 1 is rejected.
        if (width > 256L || length > 256L || surfaceY < 1)
            throw new IllegalArgumentException("Upper ship scan exceeds safe dimensions");
        coreMinX = wall[0];
        coreMaxX = wall[3];
        coreMinZ = wall[2];
        coreMaxZ = wall[5];
        // Detached rigs may sit a few blocks outside the planked deck perimeter.
        int lateralX = (int) Math.min(4L, (256L - width) / 2L);
        // The margin shrinks so the widened side never passes 256: a width of 250 gives
        // (256-250)/2 = 3 blocks per side and nx = 256, and a width of 256 gives no margin.
        int lateralZ = (int) Math.min(4L, (256L - length) / 2L);
        minX = wall[0] - lateralX;
        minZ = wall[2] - lateralZ;
        // Starts one block below the deck but never below the wall floor.
        minY = Math.max(deck - 1, wall[1]);
        // The top is at most min(surfaceY, 255) blocks above the wall floor and stays below maxY:
        // with a floor of 60, surfaceY 10 and maxY 320, top = min(319, 70) = 70.
        long top = Math.min((long) maxY - 1L, (long) wall[1] + Math.min(255, surfaceY));
        nx = (int) width + lateralX * 2;
        nz = (int) length + lateralZ * 2;
        // A top below minY gives zero layers, so count is zero and hasNext is false from the
        // start.
        ny = (int) Math.max(0L, top - minY + 1L);
        count = (long) nx * nz * ny;
        // Caps the scan at 256 × 256 × 256 positions.
        if (count > 16_777_216L)
            throw new IllegalArgumentException("Upper ship scan exceeds safe volume");
    }

    public boolean hasNext() {
        return scanCursor < count;
    }

    public long next() {
        if (!hasNext())
            throw new IllegalStateException("Upper ship scan is complete");
        // X varies fastest, then Z, then Y, so layers are scanned bottom up: with nx 10 and nz 5,
        // index 57 gives x offset 7, z offset (57/10)%5 = 0 and y offset 57/50 = 1.
        long index = scanCursor++;
        return ShipSlicer.pack(minX + (int) (index % nx), minY + (int) (index / ((long) nx * nz)),
                minZ + (int) (index / nx % nz));
    }

    public long total() {
        return count;
    }

    public long scanned() {
        return scanCursor;
    }

    /**
     * Strips any namespace before the colon; an id without a colon is used whole, because indexOf
     * returns -1. Spawners, command blocks, barriers and portals are always refused, even if
     * classify would accept them.
     */
    public static boolean candidate(String id) {
        if (id == null)
            return false;
        String path = id.substring(id.indexOf(':') + 1);
        if (path.contains("spawner") || path.contains("command_block") || path.contains("barrier")
                || path.contains("portal"))
            return false;
        return (ShipSlicer.classify(id, false, false, false) & 4) != 0
                || path.endsWith("_concrete_powder") || path.contains("flag")
                || path.contains("sail");
    }

    public boolean candidateAt(String id, int x, int z) {
        if (!candidate(id))
            return false;
        // Inside the core wall footprint any candidate counts, while in the side margin only the
        // cloth, banner, concrete, fence, chain, flag and sail kinds listed below are accepted.
        if (x >= coreMinX && x <= coreMaxX && z >= coreMinZ && z <= coreMaxZ)
            return true;
        String path = id.substring(id.indexOf(':') + 1);
        return path.endsWith("_wool") || path.endsWith("_carpet") || path.endsWith("_banner")
                || path.endsWith("_concrete") || path.endsWith("_concrete_powder")
                || path.endsWith("_fence") || path.equals("chain") || path.contains("flag")
                || path.contains("sail");
    }

    /**
     * Grows the array in place to include the point, using the same min-then-max layout as the
     * wall array.
     */
    public static void extend(int[] bounds, int x, int y, int z) {
        bounds[0] = Math.min(bounds[0], x);
        bounds[1] = Math.min(bounds[1], y);
        bounds[2] = Math.min(bounds[2], z);
        bounds[3] = Math.max(bounds[3], x);
        bounds[4] = Math.max(bounds[4], y);
        bounds[5] = Math.max(bounds[5], z);
    }
}
