/*
 * Produces packed block positions over a padded box around a ship's hull footprint and filters the
 * block ids found there. The constructor reads a six-int bounds array (min x, y, z, then max x, y,
 * z). hasNext and next then step through the box once, with no reset, and extend grows an array of
 * that same layout.
 */
package com.obtevan.demoniclegends.ships.physics;

import com.obtevan.demoniclegends.ships.ShipSlicer;

/** Iterates the hull's horizontal footprint (at most 256 blocks per axis, padded by up to four) upward from just under the deck, capped by the ship's height and the level top. */
public final class ShipSuperstructure {
	private final int minX, minY, minZ, nx, nz, ny;
	private final int coreMinX, coreMaxX, coreMinZ, coreMaxZ; private final long count; private long at;

	/**
	 * Returns null where the constructor would throw.
	 */
	public static ShipSuperstructure create(int[] bounds, int floorY, int height, int topExclusive) {
		try { return new ShipSuperstructure(bounds, floorY, height, topExclusive); } catch (IllegalArgumentException ignored) { return null; }
	}

	public ShipSuperstructure(int[] bounds, int floorY, int height, int topExclusive) {
		if (bounds == null || bounds.length != 6 || bounds[0] > bounds[3] || bounds[1] > bounds[4] || bounds[2] > bounds[5]) throw new IllegalArgumentException("Invalid upper ship bounds");
		long lx = (long) bounds[3] - bounds[0] + 1, lz = (long) bounds[5] - bounds[2] + 1; if (lx > 256 || lz > 256 || height < 1) throw new IllegalArgumentException("Upper ship scan exceeds safe dimensions");
		// Each side gets up to 4 blocks of padding without the width passing 256: a side of 250
		// gets 3, giving exactly 256.
		coreMinX = bounds[0]; coreMaxX = bounds[3]; coreMinZ = bounds[2]; coreMaxZ = bounds[5]; int px=(int) Math.min(4, (256-lx)/2), pz=(int) Math.min(4, (256-lz)/2);
		minX=bounds[0]-px; minZ=bounds[2]-pz; minY=Math.max(floorY-1, bounds[1]); long top=Math.min(topExclusive-1L, (long) bounds[1]+Math.min(255,height));
		// When the top is below minY, ny and count are 0 and hasNext is false at once.
		nx=(int) lx+px*2; nz=(int) lz+pz*2; ny=(int) Math.max(0, top-minY+1); count=(long) nx*nz*ny; if (count > 16777216L) throw new IllegalArgumentException("Upper ship scan exceeds safe volume");
	}
	public boolean hasNext(){ return at < count; }
	/**
	 * x varies fastest, then z, then y: with nx 10 and nz 5, index 57 gives offsets x 7, z 0, y 1.
	 */
	public long next() { if(!hasNext()) throw new IllegalStateException("Upper ship scan is complete"); long a=at++; return ShipSlicer.pack(minX + (int)(a % nx), minY + (int)(a / ((long) nx*nz)), minZ + (int)((a / nx) % nz)); }
	public long total(){ return count; } public long scanned(){ return at; }
	public static boolean candidate(String id) {
		// Without a colon, indexOf yields -1 and the whole id is the path; the exclusions below
		// beat every acceptance test.
		if (id == null) return false; String path=id.substring(id.indexOf(':')+1);
		if (path.contains("spawner")||path.contains("command_block")||path.contains("barrier")||path.contains("portal")) return false;
		return (ShipSlicer.classify(id,false,false,false) & 4) != 0 || path.endsWith("_concrete_powder") || path.contains("flag") || path.contains("sail");
	}

	public boolean candidateAt(String id, int x, int z) {
		if (!candidate(id)) return false;
		// Inside the unpadded footprint any candidate counts; in the padding ring only the
		// decorative suffixes below do.
		if (x >= coreMinX && x <= coreMaxX && z >= coreMinZ && z <= coreMaxZ) return true;
		String path = id.substring(id.indexOf(':') + 1);
		return path.endsWith("_wool") || path.endsWith("_carpet") || path.endsWith("_banner") || path.endsWith("_concrete") || path.endsWith("_concrete_powder") || path.endsWith("_fence") || path.equals("chain") || path.contains("flag") || path.contains("sail");
	}
	public static void extend(int[] bounds, int x, int y, int z) { bounds[0]=Math.min(bounds[0],x); bounds[1]=Math.min(bounds[1],y); bounds[2]=Math.min(bounds[2],z); bounds[3]=Math.max(bounds[3],x); bounds[4]=Math.max(bounds[4],y); bounds[5]=Math.max(bounds[5],z); }
}
