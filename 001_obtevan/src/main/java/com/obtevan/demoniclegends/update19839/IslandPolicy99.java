/*
 * Decides which WorldAtlas76 sites may be claimed as islands and gives box geometry helpers for
 * them. Sites are half-open rectangles from x,z of size width by depth. Lookups by id or by point
 * return only claimable sites.
 */
package com.obtevan.demoniclegends.update19839;

import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;

/** Rules for which atlas sites can be claimed as islands. */
public final class IslandPolicy99 {
    /**
     * Sites in these dimensions are never claimable, whatever their size.
     */
    private static final Set<String> CLOSED = Set.of("demoniclegends_voyages:impeldown", "demoniclegends_voyages:mirror_world", "demoniclegends_voyages:raids");

    /**
     * A site also needs a non-empty file and a positive width and depth.
     */
    public static boolean claimable(WorldAtlas76.Site site) {return site != null && !CLOSED.contains(site.dimension()) && !site.file().isEmpty() && site.width() > 0 && site.depth() > 0;}
    public static WorldAtlas76.Site site(String id) {WorldAtlas76.Site site = WorldAtlas76.site(id); return claimable(site) ? site : null;}

    /** Returns the smallest claimable site containing the point; on equal area the first one found wins. */
    public static WorldAtlas76.Site at(String dimension, int x, int z) {
        WorldAtlas76.Site best = null; long area = Long.MAX_VALUE;
        for (WorldAtlas76.Site site : WorldAtlas76.sites())
            if (claimable(site) && site.dimension().equals(dimension) && contains(site, x, z) && site.width() * (long)site.depth() < area) {best = site; area = site.width() * (long)site.depth();}
        return best;
    }

    /**
     * The box includes its min edge and excludes x plus width and z plus depth.
     */
    public static boolean contains(WorldAtlas76.Site site, int x, int z) {return site != null && x >= site.x() && z >= site.z() && x < (long)site.x() + site.width() && z < (long)site.z() + site.depth();}
    public static String key(String dimension, String id) {return dimension + "|" + id;}
    /**
     * Counts the chunk columns touched on each axis and multiplies them. Example: x=10 with width
     * 20 covers blocks 10..29, which are chunks 0..1, so that axis counts 2.
     */
    public static long chunkCount(WorldAtlas76.Site site) {return ((long)Math.floorDiv(site.x() + site.width() - 1, 16) - Math.floorDiv(site.x(), 16) + 1L) * ((long)Math.floorDiv(site.z() + site.depth() - 1, 16) - Math.floorDiv(site.z(), 16) + 1L);}

    /** Points just outside the site's box, nearest to the given point first. */
    public static int[][] exits(WorldAtlas76.Site site, int sourceX, int sourceZ) {
        // West and north points sit at min minus 2, and east and south at max plus 1, each one
        // block past the first outside coordinate. Each keeps the source's other coordinate.
        // Example: a site 0..9 by 0..9 with source (3,5) orders (-2,5), (3,11), (3,-2), (11,5).
        int[][] result = {{site.x() - 2, sourceZ}, {site.x() + site.width() + 1, sourceZ}, {sourceX, site.z() - 2}, {sourceX, site.z() + site.depth() + 1}};
        Arrays.sort(result, Comparator.comparingLong(point -> Math.abs((long)point[0] - sourceX) + Math.abs((long)point[1] - sourceZ)));
        return result;
    }
    private IslandPolicy99() {}
}
