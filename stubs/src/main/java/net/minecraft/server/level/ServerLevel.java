// Stand-in for Minecraft: net.minecraft.server.level.ServerLevel (a level on the server: ticks time, weather and entities; keeps saved data).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.scores.Scoreboard;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server; private final PrimaryLevelData data; private final DimensionDataStorage storage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource; private final long seed;
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, PrimaryLevelData data, ChunkGenerator generator, long seed) {
        super(dimension, server.m_206579_(), false);
        this.server = server; this.data = data; this.seed = seed; chunkSource = new ServerChunkCache(this, generator);
    }
    /** Saving: each chunk's data goes through Forge's ChunkDataEvent.Save (the stand-in writes no region files). */
    public void saveChunkData() {
        for (net.minecraft.world.level.chunk.LevelChunk c : loadedChunks()) {
            net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
            tag.m_128405_("xPos", c.m_7697_().f_45578_); tag.m_128405_("zPos", c.m_7697_().f_45579_);
            net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ChunkDataEvent.Save(c, this, tag));
        }
    }
    /** The chunks within the view distance of each player load, nearest first, a few a tick (made on first need, then kept). */
    private void loadAroundPlayers() {
        // With a budget of 1, at most one missing chunk loads per tick across all players, because
        // the next missing one ends the method. Minecraft instead loads chunks around players
        // through its ticket system.
        int d = server.m_6846_().m_11312_(), budget = 1;
        for (ServerPlayer p : m_6907_()) {
            int cx = p.m_146902_().f_45578_, cz = p.m_146902_().f_45579_;
            for (int r = 0; r <= d; r++)
                for (int x = cx - r; x <= cx + r; x++)
                    for (int z = cz - r; z <= cz + r; z++)
                        if (Math.max(Math.abs(x - cx), Math.abs(z - cz)) == r && getChunkIfPresent(x, z) == null) { if (budget-- == 0) return; m_6325_(x, z); }
        }
    }
    /** The entities each player tracks: those within the view distance (horizontally), updated each tick with Forge's Start/StopTracking. */
    private final java.util.Map<ServerPlayer, java.util.Set<Entity>> tracked = new java.util.HashMap<>();
    private void updateTracking() {
        // Every entity shares one range, view distance times 16 blocks (10 chunks gives 160);
        // Minecraft also caps it by each entity type's own tracking range.
        double range = server.m_6846_().m_11312_() * 16.0;
        List<ServerPlayer> players = m_6907_();
        for (var it = tracked.entrySet().iterator(); it.hasNext(); ) {
            var entry = it.next();
            if (players.contains(entry.getKey())) continue;
            it.remove();
            for (Entity e : entry.getValue()) net.minecraftforge.event.ForgeEventFactory.onStopEntityTracking(e, entry.getKey());
        }
        for (ServerPlayer p : players) {
            java.util.Set<Entity> old = tracked.computeIfAbsent(p, k -> new java.util.LinkedHashSet<>()), now = new java.util.LinkedHashSet<>();
            if (!p.m_213877_()) for (Entity e : allEntities())
                if (e != p && !e.m_213877_() && Math.abs(e.m_20185_() - p.m_20185_()) <= range && Math.abs(e.m_20189_() - p.m_20189_()) <= range) now.add(e);
            for (Entity e : old) if (!now.contains(e)) net.minecraftforge.event.ForgeEventFactory.onStopEntityTracking(e, p);
            for (Entity e : now) if (!old.contains(e)) net.minecraftforge.event.ForgeEventFactory.onStartEntityTracking(e, p);
            tracked.put(p, now);
        }
    }
    private final net.minecraft.world.level.StructureManager structureManager = new net.minecraft.world.level.StructureManager();
    protected void generateChunk(net.minecraft.world.level.chunk.LevelChunk chunk) { chunkSource.m_8481_().generate(chunk); chunkSource.m_8481_().m_213609_(this, chunk, structureManager); }
    public boolean m_7967_(Entity e) { return super.m_7967_(e); }
    public MinecraftServer m_7654_() { return server; }
    public ServerLevel m_6018_() { return this; }
    public LevelData m_6106_() { return data; }
    public net.minecraft.server.ServerScoreboard m_6188_() { return server.m_129896_(); }
    public ServerChunkCache m_7726_() { return chunkSource; }
    public DimensionDataStorage m_8895_() { return storage; }
    public long m_7328_() { return seed; }
    public BlockPos m_220360_() { return new BlockPos(data.m_6789_(), data.m_6527_(), data.m_6526_()); }
    public void m_8733_(BlockPos pos, float angle) { data.m_7250_(pos, angle); }
    public float m_220361_() { return data.m_6790_(); }
    public void m_8606_(int clearTime, int weatherTime, boolean rain, boolean thunder) {
        data.m_6393_(clearTime); data.m_6399_(weatherTime); data.m_6398_(weatherTime); data.m_5565_(rain); data.m_5557_(thunder);
    }
    private final java.util.Set<Long> forced = new java.util.HashSet<>();
    public boolean m_8602_(int x, int z, boolean add) { long k = net.minecraft.world.level.ChunkPos.m_45589_(x, z); boolean changed = add ? forced.add(k) : forced.remove(k); if (add) m_6325_(x, z); return changed; }
    public java.util.Set<Long> m_8902_() { return forced; }
    public boolean m_143340_(BlockPos pos) { return m_46805_(pos); }
    public boolean m_7966_(Player player, BlockPos pos) { return !server.m_7762_(this, pos, player) && m_6857_().m_61937_(pos); }
    public Entity m_8791_(UUID id) { synchronized (this) { return entitiesByUuid.get(id); } }
    public Iterable<Entity> m_8583_() { return allEntities(); }
    public Collection<net.minecraftforge.entity.PartEntity<?>> getPartEntities() {
        List<net.minecraftforge.entity.PartEntity<?>> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e.isMultipartEntity() && e.getParts() != null) for (net.minecraftforge.entity.PartEntity<?> p : e.getParts()) out.add(p);
        return out;
    }
    public List<ServerPlayer> m_6907_() { List<ServerPlayer> out = new ArrayList<>(); for (Entity e : allEntities()) if (e instanceof ServerPlayer p) out.add(p); return out; }
    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) { List<ServerPlayer> out = new ArrayList<>(); for (ServerPlayer p : m_6907_()) if (filter.test(p)) out.add(p); return out; }
    /**
     * Sends nothing and returns the number of players in the level; Minecraft sends only to
     * players in range and counts those reached.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return m_6907_().size(); }
    /**
     * Only the player's level is checked; Minecraft also needs the player within 32 blocks, or 512
     * when forced.
     */
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T particle, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return player.m_9236_() == this; }
    private final List<Object[]> blockTicks = new ArrayList<>();
    public void m_186460_(BlockPos pos, net.minecraft.world.level.block.Block block, int delay) { synchronized (blockTicks) { blockTicks.add(new Object[]{pos.m_7949_(), block, gameTime + delay}); } }
    private void runBlockTicks() {
        List<Object[]> due = new ArrayList<>();
        synchronized (blockTicks) { blockTicks.removeIf(t -> (long) t[2] <= gameTime && due.add(t)); }
        for (Object[] t : due) { BlockPos pos = (BlockPos) t[0]; net.minecraft.world.level.block.state.BlockState s = m_8055_(pos); if (s.m_60713_((net.minecraft.world.level.block.Block) t[1])) s.m_222963_(this, pos, f_46441_); }
    }
    /**
     * Unlike Minecraft's tick, no weather cycle runs here, so rain and thunder timers never count
     * down.
     */
    public void m_8793_(BooleanSupplier haveTime) {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.LevelTickEvent(net.minecraftforge.fml.LogicalSide.SERVER, net.minecraftforge.event.TickEvent.Phase.START, this, haveTime));
        gameTime++;
        if (m_46472_() == f_46428_ && m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46140_)) data.m_7831_(data.m_6793_() + 1); // the other levels share the overworld's day
        runBlockTicks();
        tickEntities();
        updateTracking();
        loadAroundPlayers();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.LevelTickEvent(net.minecraftforge.fml.LogicalSide.SERVER, net.minecraftforge.event.TickEvent.Phase.END, this, haveTime));
    }
    public String toString() { return "ServerLevel[" + m_46472_().m_135782_() + "]"; }
}
