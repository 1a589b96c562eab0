/*
 * Answers whether a block column counts as ocean, using per-site bit masks packaged as resources
 * and falling back to Terrain77 outside every charted site. A JSON manifest is read once and
 * shared; it maps each site's file key to a mask file name. Each mask is read on first use,
 * checked against the site's size and cached per file key, and keys that fail are remembered so
 * they are not read again. clear() drops the manifest and both caches, so the next lookup reloads
 * everything.
 */
package com.obtevan.demoniclegends.update19846;

import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;
import com.obtevan.demoniclegends.update19818.Terrain77;
import com.obtevan.demoniclegends.update19824.StructureSafety83;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.InflaterInputStream;

public final class OceanChart106 {

    private record Mask(int w, int d, byte[] bits) {
        /**
         * Bits are stored row by row, most significant bit first; at width 16, x 10 and z 1 give
         * bit 26, which is byte 3 under mask 128 >> 2. Coordinates outside the mask read as false.
         */
        boolean at(int x, int z) {
            if (x < 0 || z < 0 || x >= w || z >= d) return false;
            int index = z * w + x;
            return (bits[index >> 3] & (128 >> (index & 7))) != 0;
        }
    }

    private static final Map<String, Mask> CACHE = new ConcurrentHashMap<>();
    private static final Set<String> FAILED = ConcurrentHashMap.newKeySet();
    /**
     * The field is volatile so that the unsynchronized fast path in manifest() sees a fully built
     * object.
     */
    private static volatile JsonObject manifest;

    private static JsonObject manifest() {
        JsonObject current = manifest;
        if (current != null) return current;
        synchronized (OceanChart106.class) {
            if (manifest == null) {
                try (InputStream in = OceanChart106.class
                        .getResourceAsStream("/data/demoniclegends_voyages/ocean90/masks.json")) {
                    if (in == null) throw new IOException("Missing ocean manifest");
                    manifest = JsonParser.parseReader(new InputStreamReader(in,
                            StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (IOException exception) {
                    // Wrapped as an unchecked exception, so mask() catches it together with its
                    // other failures.
                    throw new IllegalStateException(exception);
                }
            }
            return manifest;
        }
    }

    private static Mask mask(WorldAtlas76.Site site) {
        Mask cached = CACHE.get(site.file());
        // A failed key returns the null held in CACHE and skips any reread.
        if (cached != null || FAILED.contains(site.file())) return cached;
        JsonObject index = manifest();
        // Keys missing from the manifest return null without being marked failed, so they are
        // looked up again on every call.
        if (!index.has(site.file())) return null;
        try {
            String file = index.getAsJsonObject(site.file()).get("file").getAsString();
            // The name is appended to a fixed resource folder, so separators and parent steps are
            // refused.
            if (file.contains("..") || file.contains("/") || file.contains("\\"))
                throw new IOException("Ocean mask path");
            try (InputStream raw = OceanChart106.class
                    .getResourceAsStream("/data/demoniclegends_voyages/ocean90/" + file)) {
                if (raw == null) throw new IOException(file);
                DataInputStream in = new DataInputStream(raw);
                if (in.readInt() != 1313165123) throw new IOException("Ocean mask header");
                int width = in.readInt();
                int depth = in.readInt();
                // The number of bytes needed for width*depth bits, rounded up: 100 by 50 needs
                // 5000 bits, which is 625 bytes.
                long expected = ((long) width * (long) depth + 7L) / 8L;
                if (width != site.width() || depth != site.depth()
                        || expected < 1L || expected > 16_777_216L)
                    throw new IOException("Ocean mask bounds");
                // Reading one byte more than expected lets the length check catch data that is too
                // long as well as data that is too short.
                byte[] bits = new InflaterInputStream(in).readNBytes((int) expected + 1);
                if (bits.length != expected) throw new IOException("Ocean mask length");
                Mask loaded = new Mask(width, depth, bits);
                // If another caller stored a mask first, that instance is returned instead of this
                // one.
                CACHE.putIfAbsent(site.file(), loaded);
                return CACHE.get(site.file());
            }
        } catch (IOException | RuntimeException exception) {
            FAILED.add(site.file());
            StructureSafety83.failed("read ocean mask", site.file(), exception);
            return null;
        }
    }

    /** Charted mask lookup, falling back to Terrain77 outside charted footprints. */
    public static boolean ocean(List<WorldAtlas76.Site> sites, int x, int z) {
        // Returns true when any overworld site that contains the column has its bit set. Being
        // inside a site without a set bit gives false; only columns outside every site consult
        // Terrain77.
        boolean inside = false;
        for (WorldAtlas76.Site site : sites) {
            if (!site.dimension().equals("minecraft:overworld") || !site.contains(x, z)) continue;
            inside = true;
            Mask mask = mask(site);
            if (mask != null && mask.at(x - site.x(), z - site.z())) return true;
        }
        return !inside && !Terrain77.red(x, z);
    }

    public static void clear() {
        CACHE.clear();
        FAILED.clear();
        manifest = null;
    }

    private OceanChart106() {
    }
}
