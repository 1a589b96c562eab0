/*
 * Reads a binary world blueprint that ships as a classpath resource and copies it to a temporary
 * file. It checks the header, the block palette and the section index, then serves each 16×16
 * section as zlib-compressed run-length voxel data. Each section is a series of (varint run,
 * varint palette id) pairs covering height*256 voxels, followed by a varint count of block-entity
 * records. Three consumers decode a section: place writes it in one call, Cursor writes it in
 * budgeted steps, and Repair compares two blueprints and changes only blocks that still match the
 * older one. A static cache shares loaded blueprints, and closeAll closes their channels and
 * deletes their temporary files.
 */
package com.obtevan.demoniclegends.update19817.world;

import com.obtevan.demoniclegends.update19824.StructureSafety83;
import com.obtevan.demoniclegends.update19846.StructureTags106;
import com.obtevan.demoniclegends.update19856.RepairDelta116;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blueprint76 {
    /**
     * offset is an absolute file position, compressed is the number of stored bytes at that
     * offset, and unpacked is the exact size the inflated section must have.
     */
    public record Section(long offset, int compressed, int unpacked) {}

    public final int width;
    public final int height;
    public final int depth;
    public final int sea;
    /**
     * Palette id for filler blocks, or -1 for none; place writes this id only in columns that also
     * hold other visible content.
     */
    public final int defaultId;

    private final String[] paletteNames;
    /**
     * Built lazily from paletteNames by states(); volatile so the double-checked read there sees a
     * fully filled array.
     */
    private volatile BlockState[] palette;
    /**
     * Keyed by key(sx, sz); only sections listed here have data, and any other coordinate yields
     * null from section().
     */
    private final Map<Long, Section> index;
    private final FileChannel channel;
    private final Path file;

    private Blueprint76(Path file) throws IOException {
        long length = Files.size(file);
        try (var input = new RandomAccessFile(file.toFile(), "r")) {
            // The header starts with a fixed magic int followed by a version byte that must be 1.
            if (input.readInt() != 0x4C434250 || input.readUnsignedByte() != 1) throw new IOException("Invalid blueprint header");
            width = input.readInt(); height = input.readInt(); depth = input.readInt(); sea = input.readInt();
            int paletteSize = input.readUnsignedShort();
            // width and depth may each be at most 0x80000 (524288) blocks, height at most 1024;
            // the palette must hold at least one name.
            if (width < 1 || depth < 1 || width > 0x80000 || depth > 0x80000 || height < 1 || height > 1024 || paletteSize < 1)
                throw new IOException("Invalid blueprint bounds");

            paletteNames = new String[paletteSize];
            for (int i = 0; i < paletteSize; i++) paletteNames[i] = input.readUTF();
            // readShort is signed, so -1 can be stored to mean no default entry.
            defaultId = input.readShort();
            if (defaultId < -1 || defaultId >= paletteSize) throw new IOException("Invalid default palette entry");

            int indexSize = input.readInt();
            // Each index entry takes 12 bytes (two shorts, two ints), so the count cannot exceed
            // the remaining bytes divided by 12; this rejects oversized counts before any entry is
            // read.
            if (indexSize < 0 || indexSize > 2_000_000 || indexSize > (length - input.getFilePointer()) / 12)
                throw new IOException("Invalid blueprint index");
            // Section payloads follow the 12-byte index entries back to back.
            long payload = input.getFilePointer() + indexSize * 12L;
            index = new HashMap<>();
            for (int i = 0; i < indexSize; i++) {
                short sx = input.readShort(), sz = input.readShort();
                int compressed = input.readInt(), unpacked = input.readInt();
                // Section coordinates must fall inside the rounded-up section grid; a width of 40
                // gives (40+15)/16 = 3 columns of sections, so sx may be 0 to 2. Both sizes are
                // capped at 33,554,432 bytes, and the compressed bytes must fit in the rest of the
                // file.
                if (sx < 0 || sz < 0 || sx >= (width + 15) / 16 || sz >= (depth + 15) / 16 ||
                        compressed < 1 || compressed > 33_554_432 || unpacked < 1 || unpacked > 33_554_432 ||
                        compressed > length - payload)
                    throw new IOException("Invalid blueprint section");
                // HashMap.put returns the previous mapping, so a non-null result means the same
                // section coordinates were listed twice.
                if (index.put(key(sx, sz), new Section(payload, compressed, unpacked)) != null)
                    throw new IOException("Duplicate blueprint section");
                payload += compressed;
            }
            // Payloads must end exactly at the end of the file, so truncated files and files with
            // trailing bytes are both rejected.
            if (payload != length) throw new IOException("Invalid blueprint payload length");
        }
        // Opened only after the whole header passes; the channel stays open for positional reads
        // in section() until closeAll closes it.
        channel = FileChannel.open(file, StandardOpenOption.READ);
        this.file = file;
    }

    private static final Map<String, Blueprint76> CACHE = new HashMap<>();

    /**
     * Synchronized on the class, so concurrent callers for the same site share one load and one
     * temporary file. Any IOException deletes the partial temporary file and is rethrown as
     * IllegalStateException.
     */
    public static synchronized Blueprint76 get(WorldAtlas76.Site site) {
        var cached = CACHE.get(site.file()); if (cached != null) return cached;
        Path temporary = null;
        try {
            String entry = site.file();
            // Blank names, absolute paths, ".." segments and backslashes are rejected, so the
            // resource lookup stays under the fixed data folder.
            if (entry.isBlank() || entry.startsWith("/") || entry.contains("..") || entry.contains("\\")) throw new IOException("Invalid blueprint path");
            var directory = Path.of(System.getProperty("java.io.tmpdir"), "newera-world76");
            Files.createDirectories(directory);
            temporary = Files.createTempFile(directory, "blueprint-", ".vcbp");
            String resource = "/data/demoniclegends_voyages/" + entry;
            try (InputStream stream = Blueprint76.class.getResourceAsStream(resource)) {
                if (stream == null) throw new FileNotFoundException(resource);
                Files.copy(stream, temporary, StandardCopyOption.REPLACE_EXISTING);
            }
            var loaded = new Blueprint76(temporary);
            // The instance is cached only after the constructor has fully validated the copy.
            CACHE.put(entry, loaded);
            return loaded;
        } catch (IOException e) {
            if (temporary != null) try { Files.deleteIfExists(temporary); } catch (IOException suppressed) { e.addSuppressed(suppressed); }
            throw new IllegalStateException("Cannot load world blueprint " + site.file(), e);
        }
    }

    /**
     * sx fills the high 32 bits and sz the low 32 bits; the mask stops a negative sz from
     * sign-extending over sx. For example, key(1, 2) is 0x0000000100000002.
     */
    public static long key(int sx, int sz) { return (((long) sx) << 32) ^ (sz & 0xFFFFFFFFL); }

    /**
     * Returns null for unindexed sections. Otherwise it reads exactly the compressed bytes and
     * inflates them to exactly the unpacked length, failing on anything shorter, longer or left
     * over.
     */
    public byte[] section(int sx, int sz) throws IOException {
        var section = index.get(key(sx, sz)); if (section == null) return null;
        var compressed = ByteBuffer.allocate(section.compressed);
        long position = section.offset;
        while (compressed.hasRemaining()) {
            // Positional reads leave the channel's own position unchanged; the loop repeats
            // because a read may return fewer bytes than requested.
            int read = channel.read(compressed, position);
            if (read <= 0) throw new EOFException("Incomplete blueprint section");
            position += read;
        }
        var inflater = new Inflater();
        try {
            inflater.setInput(compressed.array());
            var output = new byte[section.unpacked];
            int length = 0;
            while (length < output.length) {
                int count = inflater.inflate(output, length, output.length - length);
                // inflate returns 0 when it needs more input or the stream has ended; the length
                // check below then tells a short stream from a complete one.
                if (count == 0) break;
                length += count;
            }
            if (length != output.length || !inflater.finished() || inflater.getRemaining() != 0)
                throw new IOException("Corrupt world blueprint section");
            return output;
        } catch (DataFormatException e) { throw new IOException(e); } finally { inflater.end(); }
    }

    /**
     * Decodes a little-endian base-128 integer at data[at[0]] and advances at[0] in place, so
     * callers can read several values in a row. Each byte contributes 7 bits, and a clear high bit
     * ends the value. Bytes 0x96 0x01 give 22 | (1 << 7) = 150. More than five bytes is rejected.
     */
    public static int varint(byte[] data, int[] at) throws IOException {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            if (at[0] >= data.length) throw new EOFException();
            int next = data[at[0]++] & 0xFF;
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
        throw new IOException("Malformed run length");
    }

    private BlockState[] states() {
        // Reading the volatile field into a local lets the common, already-built path skip the
        // lock.
        var current = palette; if (current != null) return current;
        synchronized (this) {
            if (palette == null) {
                var built = new BlockState[paletteNames.length];
                for (int i = 0; i < built.length; i++) built[i] = state(paletteNames[i]);
                palette = built;
            }
            return palette;
        }
    }

    /**
     * Turns one palette name into a block state. Names ending ":keep" give null, which every
     * consumer treats as leaving the world block unchanged. Names ending ":skip" and command,
     * structure and jigsaw blocks give the default state of Blocks.f_50016_.
     */
    private static BlockState state(String encoded) {
        if (encoded.endsWith(":keep")) return null; if (encoded.endsWith(":skip")) return Blocks.f_50016_.m_49966_();
        // The optional "[key=value,...]" suffix is split off here and applied after the block is
        // resolved.
        String name = encoded.split("\\[", 2)[0];
        if (name.endsWith("command_block") || name.endsWith("structure_block") || name.equals("minecraft:jigsaw")) return Blocks.f_50016_.m_49966_();
        if (name.equals("minecraft:short_grass")) name = "minecraft:grass";
        if (name.equals("mineminenomi:poneglyph")) name = "minecraft:chiseled_deepslate";
        if (name.equals("mineminenomi:kairoseki_ore")) name = "minecraft:deepslate_iron_ore";
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(name));
        // When the registry yields nothing, or yields Blocks.f_50016_ for any name other than
        // minecraft:air, a substitute is picked by substring. For example, "mod:big_chest" becomes
        // minecraft:chest, and a name matching none of the tests becomes minecraft:stone.
        if (block == null || block == Blocks.f_50016_ && !name.equals("minecraft:air"))
            block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(name.contains("chest") ? "minecraft:chest" : name.contains("cloud") ? "minecraft:white_wool" : name.contains("water") ? "minecraft:water" : "minecraft:stone"));
        BlockState state = block.m_49966_();
        int open = encoded.indexOf('[');
        if (open >= 0 && encoded.endsWith("]")) {
            for (var property : encoded.substring(open + 1, encoded.length() - 1).split(",")) {
                // Malformed pairs, property names the block lacks and values the property cannot
                // parse are skipped, so the state keeps its defaults for those.
                var pair = property.split("=", 2); if (pair.length != 2) continue;
                Property definition = block.m_49965_().m_61081_(pair[0]); if (definition == null) continue;
                Optional value = definition.m_6215_(pair[1]); if (value.isPresent()) state = state.m_61124_(definition, (Comparable) value.get());
            }
        }
        // Every leaves block gets LeavesBlock.f_54419_ set to true, whatever the blueprint says.
        if (block instanceof LeavesBlock) state = state.m_61124_(LeavesBlock.f_54419_, true);
        return state;
    }

    /**
     * Writes one whole section into the chunk in two passes over the same run stream. A section
     * with no index entry is a no-op.
     */
    public void place(ChunkAccess level, WorldAtlas76.Site site, int sx, int sz) throws IOException {
        byte[] data = section(sx, sz); if (data == null) return;
        BlockState[] palette = states();
        // writtenTerrain has one flag per column; a column's cell is the voxel index modulo 256.
        int blocks = height * 256; int[] at = {0}; boolean[] writtenTerrain = new boolean[256];
        // First pass: mark columns that hold non-default, non-air blocks.
        for (int voxel = 0; voxel < blocks; ) {
            int run = varint(data, at), id = varint(data, at);
            // Every run is checked in this first pass, so the second pass can index the palette
            // without repeating the checks.
            if (run <= 0 || run > blocks - voxel || id < 0 || id >= palette.length) throw new IOException("Invalid world block run");
            // Runs of 256 or more cover every column, so the mark stops at 256. A run of 10
            // starting at voxel 250 marks cells 250 to 255 and then 0 to 3.
            if (id != defaultId && palette[id] != null && !palette[id].m_60795_()) for (int k = 0; k < Math.min(run, 256); k++) writtenTerrain[(voxel + k) & 255] = true;
            voxel += run;
        }
        // Rewinding the shared cursor reuses the already-inflated bytes for the second pass.
        at[0] = 0; var cursor = new BlockPos.MutableBlockPos();
        int baseX = site.x() + sx * 16, baseZ = site.z() + sz * 16;
        for (int voxel = 0; voxel < blocks; ) {
            int run = varint(data, at), id = varint(data, at); BlockState state = palette[id];
            if (state == null) { voxel += run; continue; }
            for (int k = 0; k < run; k++, voxel++) {
                // The voxel index is y*256 + z*16 + x; voxel 530 gives y = 2 and cell 18, so x = 2
                // and z = 1.
                int cell = voxel & 255, x = cell & 15, z = cell >> 4, y = site.y() + (voxel >> 8);
                // Cells past width or depth occur in partial edge sections and are skipped, as are
                // heights outside the level's range.
                if (sx * 16 + x >= width || sz * 16 + z >= depth || y < level.m_141937_() || y >= level.m_151558_()) continue; if (id == defaultId && !writtenTerrain[cell]) continue;
                cursor.m_122178_(baseX + x, y, baseZ + z);
                // A state that passes the m_60795_ check is not written where the world block
                // passes it too.
                if (state.m_60795_() && level.m_8055_(cursor).m_60795_()) continue;
                level.m_6978_(cursor, state, false);
            }
        }
        // After the last run, at[0] points at the block-entity count.
        int entities = varint(data, at); if (entities < 0 || entities > 65536) throw new IOException("Invalid blueprint block entities");
        for (int i = 0; i < entities; i++) {
            // Each record starts with 8 bytes: x (1 byte), y (2 bytes, big-endian), z (1 byte),
            // then a 4-byte NBT length.
            if (at[0] + 8 > data.length) throw new EOFException();
            int x = data[at[0]++] & 255, y = ((data[at[0]++] & 255) << 8) | (data[at[0]++] & 255), z = data[at[0]++] & 255;
            int length = ByteBuffer.wrap(data, at[0], 4).getInt(); at[0] += 4;
            if (x >= 16 || z >= 16 || y >= height || length < 0 || length > data.length - at[0]) throw new EOFException();
            try (var stream = new DataInputStream(new ByteArrayInputStream(data, at[0], length))) {
                CompoundTag tag = NbtIo.m_128928_(stream);
                tag.m_128405_("x", baseX + x); tag.m_128405_("y", site.y() + y); tag.m_128405_("z", baseZ + z);
                // The tag is skipped unless m_155947_ holds for the block now at that position.
                if (!level.m_8055_(new BlockPos(baseX + x, site.y() + y, baseZ + z)).m_155947_()) {
                    at[0] += length; continue;
                }
                // Chest tags whose id contains "voidcentury" are renamed to minecraft:chest, and
                // loot table references are moved to the demoniclegends_voyages namespace.
                if (tag.m_128461_("id").contains("voidcentury") && tag.m_128461_("id").contains("chest")) tag.m_128359_("id", "minecraft:chest");
                if (tag.m_128441_("LootTable")) tag.m_128359_("LootTable", tag.m_128461_("LootTable").replace("voidcentury:", "demoniclegends_voyages:"));
                StructureTags106.queue(level, tag); at[0] += length;
            }
        }
    }

    /**
     * Places one section across several calls. position is the next voxel index, remaining and id
     * hold the current run, tiles stays -1 until the block-entity count is read, and tileAt counts
     * records already handled.
     */
    public final class Cursor {
        private final byte[] raw; private final int[] offset = {0};
        private final BlockState[] states; private final WorldAtlas76.Site site;
        private final int localX, localZ; private int position, remaining, id, tiles = -1, tileAt;
        private final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        private Cursor(WorldAtlas76.Site site, int localX, int localZ) throws IOException {
            this.site = site; this.localX = localX; this.localZ = localZ;
            // A null raw means the section is absent, and step() reports completion at once.
            raw = section(localX, localZ); states = Blueprint76.this.states();
        }

        /**
         * requested limits how many voxels are visited in this call, not how many blocks are
         * written. It returns true only after every voxel and every block-entity record has been
         * handled.
         */
        public boolean step(ChunkAccess level, int requested) throws IOException {
            if (raw == null) return true; int budget = 0;
            while (budget < requested && position < height * 256) {
                if (remaining == 0) {
                    remaining = varint(raw, offset); id = varint(raw, offset);
                    if (remaining <= 0 || remaining > height * 256 - position || id < 0 || id >= states.length) throw new IOException("Invalid landmark cursor run");
                }
                remaining--; int cell = position & 255, x = localX * 16 + (cell & 15), z = localZ * 16 + (cell >> 4), y = site.y() + (position >> 8); BlockState state = states[id];
                // A block is written only when its current state differs from the blueprint state.
                // Unlike place(), there is no filler-column filter and no skip based on m_60795_.
                if (x < width && z < depth && state != null && y >= level.m_141937_() && y < level.m_151558_()) { pos.m_122178_(site.x() + x, y, site.z() + z); if (level.m_8055_(pos) != state) level.m_6978_(pos, state, false); }
                position++; budget++;
            }
            if (position < height * 256) return false;
            // The count is read once, on the first call after all voxels are done, and is then
            // kept in tiles.
            if (tiles < 0) { tiles = varint(raw, offset); if (tiles < 0 || tiles > 65536) throw new IOException("Invalid landmark block entities"); }
            int completed = 0;
            // At most min(8, requested) block-entity records are handled per call.
            while (completed < Math.min(8, requested) && tileAt < tiles) {
                if (offset[0] + 8 > raw.length) throw new EOFException();
                int x = raw[offset[0]++] & 255, y = ((raw[offset[0]++] & 255) << 8) | (raw[offset[0]++] & 255), z = raw[offset[0]++] & 255;
                int length = ByteBuffer.wrap(raw, offset[0], 4).getInt(); offset[0] += 4;
                if (x >= 16 || z >= 16 || y >= height || length < 0 || length > raw.length - offset[0]) throw new IOException("Invalid landmark block entity bounds");
                try (var stream = new DataInputStream(new ByteArrayInputStream(raw, offset[0], length))) {
                    CompoundTag tag = NbtIo.m_128928_(stream); int worldX = site.x() + localX * 16 + x, worldZ = site.z() + localZ * 16 + z; BlockPos worldPos = new BlockPos(worldX, site.y() + y, worldZ);
                    tag.m_128405_("x", worldX); tag.m_128405_("y", site.y() + y); tag.m_128405_("z", worldZ);
                    if (tag.m_128461_("id").contains("voidcentury") && tag.m_128461_("id").contains("chest")) tag.m_128359_("id", "minecraft:chest");
                    if (tag.m_128441_("LootTable")) tag.m_128359_("LootTable", tag.m_128461_("LootTable").replace("voidcentury:", "demoniclegends_voyages:"));
                    // Besides queueing the tag, any block entity already present is loaded from it
                    // with m_142466_, then m_6596_ is called.
                    if (level.m_8055_(worldPos).m_155947_()) { StructureTags106.queue(level, tag); BlockEntity placed = level.m_7702_(worldPos); if (placed != null) { placed.m_142466_(tag); placed.m_6596_(); } }
                }
                offset[0] += length; tileAt++; completed++;
            }
            return tileAt == tiles;
        }
    }

    public Cursor cursor(WorldAtlas76.Site site, int sx, int sz) throws IOException { return new Cursor(site, sx, sz); }

    /**
     * Moves a section from an older blueprint to this one by replacing only blocks that still
     * equal the older state. Both blueprints must have the same dimensions and must both have or
     * both lack the section. newEraChanges19831 counts the replacements made.
     */
    public final class Repair {
        private final Blueprint76 before; private final byte[] beforeBytes, afterBytes; private final int[] beforeCursor = {0}, afterCursor = {0};
        private final BlockState[] beforeStates, afterStates; private final WorldAtlas76.Site site; private final int localX, localZ;
        private int position, beforeRun, afterRun, beforeId, afterId;
        public int newEraChanges19831;

        private Repair(Blueprint76 before, WorldAtlas76.Site site, int sx, int sz) throws IOException {
            this.before = before; this.site = site; this.localX = sx; this.localZ = sz;
            if (width != before.width || height != before.height || depth != before.depth) throw new IOException("Repair bounds differ");
            beforeBytes = before.section(sx, sz); afterBytes = section(sx, sz);
            if ((beforeBytes == null) != (afterBytes == null)) throw new IOException("Repair sections differ");
            beforeStates = before.states(); afterStates = Blueprint76.this.states();
        }

        public boolean step(ChunkAccess level, int requested) throws IOException {
            // requested again bounds voxels visited per call; the run positions in both streams
            // persist between calls.
            if (beforeBytes == null) return true; int blocks = height * 256, budget = requested; var cursor = new BlockPos.MutableBlockPos();
            // Walk both run-length streams in lockstep; only blocks still matching the old state are replaced.
            while (budget > 0 && position < blocks) {
                if (beforeRun == 0) { beforeRun = varint(beforeBytes, beforeCursor); beforeId = varint(beforeBytes, beforeCursor); if (beforeRun <= 0 || beforeRun > blocks - position || beforeId < 0 || beforeId >= beforeStates.length) throw new IOException("Invalid before repair run"); }
                if (afterRun == 0) { afterRun = varint(afterBytes, afterCursor); afterId = varint(afterBytes, afterCursor); if (afterRun <= 0 || afterRun > blocks - position || afterId < 0 || afterId >= afterStates.length) throw new IOException("Invalid after repair run"); }
                // Within a batch, both palette ids stay constant. With 10 old voxels left, 4 new
                // voxels left and a budget of 100, the batch is 4, after which the next new run is
                // read.
                int batch = Math.min(Math.min(beforeRun, afterRun), budget); var before = beforeStates[beforeId]; var now = afterStates[afterId];
                // A block is replaced only when m_155947_ is false for the current block, the
                // current block equals the old state and it differs from the new state. Blocks
                // changed in the world since the old state are left alone. A null state on either
                // side skips the whole batch.
                if (before != null && now != null) for (int k = 0; k < batch; k++) { int voxel = position + k, cell = voxel & 255, y = site.y() + (voxel >> 8); if (localX * 16 + (cell & 15) >= width || localZ * 16 + (cell >> 4) >= depth || y < level.m_141937_() || y >= level.m_151558_()) continue; cursor.m_122178_(site.x() + localX * 16 + (cell & 15), y, site.z() + localZ * 16 + (cell >> 4)); var current = level.m_8055_(cursor); if (!current.m_155947_() && current == before && current != now) { RepairDelta116.set(level, cursor, now, false); newEraChanges19831++; } }
                position += batch; beforeRun -= batch; afterRun -= batch; budget -= batch;
            }
            // Once all voxels are done, both streams must end with a block-entity count of 0 and
            // no bytes after it, so sections that carry block entities fail here.
            if (position < blocks) return false; if (varint(beforeBytes, beforeCursor) != 0 || beforeCursor[0] != beforeBytes.length || varint(afterBytes, afterCursor) != 0 || afterCursor[0] != afterBytes.length) throw new IOException("Unexpected repair tile data");
            return true;
        }
    }

    public Repair repair(Blueprint76 before, WorldAtlas76.Site site, int sx, int sz) throws IOException { return new Repair(before, site, sx, sz); }
    public boolean contains(int sx, int sz) { return index.containsKey(key(sx, sz)); }
    public static synchronized void closeAll() {
        // Close and delete failures are ignored, so one bad entry does not stop the rest from
        // being released.
        for (var value : CACHE.values()) { try { value.channel.close(); } catch (IOException ignored) {} try { Files.deleteIfExists(value.file); } catch (IOException ignored) {} }
        // StructureSafety83 is reset together with the cache.
        CACHE.clear(); StructureSafety83.reset();
    }

    private Blueprint76() {
        throw new AssertionError();
    }

    /**
     * Returns the same lazily built palette array that placement uses, with null entries for
     * ":keep" names.
     */
    public BlockState[] repairPalette117() {
        return states();
    }

}
