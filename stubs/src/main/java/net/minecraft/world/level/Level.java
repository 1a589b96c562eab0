// Stand-in for Minecraft: net.minecraft.world.level.Level (blocks in chunks made on demand, air unless set; entities by id, UUID, class and box; time and weather).
package net.minecraft.world.level;

import java.util.*;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new ResourceLocation("the_end"));
    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension; private final RegistryAccess registryAccess;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    protected final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    private final WorldBorder border = new WorldBorder();
    protected long gameTime;

    private final net.minecraft.world.level.storage.PrimaryLevelData ownData = new net.minecraft.world.level.storage.PrimaryLevelData();
    private final Scoreboard ownScoreboard = new Scoreboard();
    protected Level() { this(f_46428_, RegistryAccess.create(), true); }
    protected Level(ResourceKey<Level> dimension, RegistryAccess registryAccess, boolean clientSide) { this.dimension = dimension; this.registryAccess = registryAccess; f_46443_ = clientSide; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public RegistryAccess m_9598_() { return registryAccess; }
    public <T> HolderGetter<T> m_246945_(ResourceKey<? extends Registry<? extends T>> key) { return registryAccess.<T>m_175515_(key).m_255303_(); }
    public net.minecraft.world.damagesource.DamageSources m_269111_() { if (damageSources == null) damageSources = new net.minecraft.world.damagesource.DamageSources(registryAccess); return damageSources; }
    private net.minecraft.world.damagesource.DamageSources damageSources;
    public boolean m_5776_() { return f_46443_; }
    public RandomSource m_213780_() { return f_46441_; }
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return m_6106_().m_6793_(); }
    public GameRules m_46469_() { return m_6106_().m_5470_(); }
    public boolean m_46471_() { return m_6106_().m_6534_(); }
    public boolean m_46470_() { return m_6106_().m_6533_(); }
    public boolean m_46461_() { return m_46468_() % 24000L < 12300L; }
    public boolean m_46462_() { return !m_46461_(); }
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(m_46791_(), m_46468_(), 0L, 0.25F); }
    public Scoreboard m_6188_() { return ownScoreboard; }
    public LevelData m_6106_() { return ownData; }
    public MinecraftServer m_7654_() { return null; }
    public WorldBorder m_6857_() { return border; }
    public int m_141937_() { return -64; }
    public int m_141928_() { return 384; }
    public int m_5736_() { return 63; }

    // blocks
    public LevelChunk m_6325_(int x, int z) {
        long key = net.minecraft.world.level.ChunkPos.m_45589_(x, z); LevelChunk c; boolean made = false;
        synchronized (this) { c = chunks.get(key); if (c == null) { c = new LevelChunk(this, new net.minecraft.world.level.ChunkPos(x, z)); chunks.put(key, c); made = true; } }
        if (made) generateChunk(c);
        return c;
    }
    protected void generateChunk(LevelChunk chunk) {}
    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    public ChunkAccess m_6522_(int x, int z, ChunkStatus status, boolean load) { return load || m_7232_(x, z) ? m_6325_(x, z) : null; }
    public boolean m_7232_(int x, int z) { return true; }
    public synchronized LevelChunk getChunkIfPresent(int x, int z) { return chunks.get(net.minecraft.world.level.ChunkPos.m_45589_(x, z)); }
    public BlockState m_8055_(BlockPos pos) { return m_151562_(pos.m_123342_()) ? Blocks.f_50016_.m_49966_() : m_46745_(pos).m_8055_(pos); }
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursion) {
        if (m_151562_(pos.m_123342_())) return false;
        LevelChunk chunk = m_46745_(pos);
        BlockState old = chunk.m_6978_(pos, state, (flags & 64) != 0);
        if (old == null) return false;
        if (!old.m_60713_(state.m_60734_())) old.m_60734_().m_6810_(old, this, pos, state, (flags & 64) != 0);
        if (!f_46443_) state.m_60696_(this, pos, old, (flags & 64) != 0);
        if (state.m_155947_() && chunk.m_7702_(pos) == null && state.m_60734_() instanceof net.minecraft.world.level.block.EntityBlock eb) {
            BlockEntity be = eb.m_142194_(pos, state);
            if (be != null) m_151523_(be);
        }
        return true;
    }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, m_6425_(pos).m_76178_() ? Blocks.f_50016_.m_49966_() : Blocks.f_49990_.m_49966_(), 3 | (moving ? 64 : 0)); }
    public boolean m_7740_(BlockPos pos, boolean drop, Entity entity, int recursion) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        return m_7731_(pos, m_6425_(pos).m_76178_() ? Blocks.f_50016_.m_49966_() : Blocks.f_49990_.m_49966_(), 3);
    }
    public BlockEntity m_7702_(BlockPos pos) { return m_151562_(pos.m_123342_()) ? null : m_46745_(pos).m_7702_(pos); }
    public void m_151523_(BlockEntity be) { be.m_142339_(this); m_46745_(be.m_58899_()).m_142169_(be); }
    public void m_46747_(BlockPos pos) { BlockEntity be = m_7702_(pos); if (be != null) be.m_7651_(); m_46745_(pos).m_8114_(pos); }
    public void m_151543_(BlockPos pos) { m_46745_(pos).m_8092_(true); }
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) if (type.m_64299_().test(m_8055_(new BlockPos(x, y, z)))) return y + 1;
        return m_141937_();
    }

    public boolean m_46832_(BlockPos from, BlockPos to) { return !m_151562_(from.m_123342_()) && !m_151562_(to.m_123342_()); }
    public List<net.minecraft.world.phys.shapes.VoxelShape> m_183134_(Entity entity, AABB box) {
        List<net.minecraft.world.phys.shapes.VoxelShape> out = new ArrayList<>();
        for (Entity e : m_6249_(entity, box.m_82400_(1.0E-7), x -> x.m_5829_())) out.add(net.minecraft.world.phys.shapes.Shapes.m_83064_(e.m_20191_()));
        return out;
    }

    // entities
    public boolean m_7967_(Entity e) {
        Entity gone; synchronized (this) { gone = entitiesByUuid.get(e.m_20148_()); }
        if (gone != null && gone != e && gone.m_213877_()) removeEntity(gone); // a removed entity leaves at once, freeing its UUID
        synchronized (this) { if (e.m_213877_() || entitiesByUuid.containsKey(e.m_20148_())) return false; }
        e.setLevel(this);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(e, this))) return false;
        synchronized (this) { entitiesById.put(e.m_19879_(), e); entitiesByUuid.put(e.m_20148_(), e); }
        e.onAddedToWorld();
        return true;
    }
    public void removeEntity(Entity e) {
        synchronized (this) { if (entitiesById.remove(e.m_19879_()) == null) return; entitiesByUuid.remove(e.m_20148_()); }
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityLeaveLevelEvent(e, this));
        e.onRemovedFromWorld();
    }
    public Entity m_6815_(int id) {
        Entity e; synchronized (this) { e = entitiesById.get(id); }
        if (e != null) return e;
        for (Entity owner : allEntities()) if (owner.isMultipartEntity() && owner.getParts() != null) for (Entity part : owner.getParts()) if (part.m_19879_() == id) return part;
        return null;
    }
    public synchronized List<Entity> allEntities() { return new ArrayList<>(entitiesById.values()); }
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
            if (e.isMultipartEntity() && e.getParts() != null) for (Entity part : e.getParts()) if (part != except && part.m_20191_().m_82381_(box) && filter.test(part)) out.add(part);
        }
        return out;
    }
    public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            T t = test.m_141992_(e); if (t != null && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(t)) out.add(t);
            if (e.isMultipartEntity() && e.getParts() != null) for (Entity part : e.getParts()) { T p = test.m_141992_(part); if (p != null && part.m_20191_().m_82381_(box) && filter.test(p)) out.add(p); }
        }
        return out;
    }
    public <T extends Entity> void m_260826_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter, List<? super T> out, int limit) {
        for (Entity e : allEntities()) {
            T t = test.m_141992_(e);
            if (t != null && !e.m_213877_() && e.m_20191_().m_82381_(box) && filter.test(t)) { out.add(t); if (out.size() >= limit) return; }
            if (e.isMultipartEntity() && e.getParts() != null) for (Entity part : e.getParts()) { T p = test.m_141992_(part); if (p != null && part.m_20191_().m_82381_(box) && filter.test(p)) { out.add(p); if (out.size() >= limit) return; } }
        }
    }
    public List<? extends Player> m_6907_() { List<Player> out = new ArrayList<>(); for (Entity e : allEntities()) if (e instanceof Player p) out.add(p); return out; }
    public void tickEntities() {
        for (Entity e : allEntities()) {
            if (e.m_213877_()) removeEntity(e);
            else if (e.m_20202_() == null) { e.m_8119_(); tickPassengers(e); if (e.m_213877_()) removeEntity(e); }
        }
    }
    private void tickPassengers(Entity vehicle) {
        for (Entity p : new ArrayList<>(vehicle.m_20197_())) if (!p.m_213877_() && p.m_20202_() == vehicle) { p.m_6083_(); tickPassengers(p); }
    }

    // effects seen by players only (sound and particles are shells)
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_6269_(Player except, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {}
    public void m_7106_(ParticleOptions p, double x, double y, double z, double dx, double dy, double dz) {}
    public void m_6493_(ParticleOptions p, boolean force, double x, double y, double z, double dx, double dy, double dz) {}
    public void m_7605_(Entity e, byte event) {}
    public void m_142346_(Entity e, GameEvent event, BlockPos pos) {}
    public void m_220400_(Entity e, GameEvent event, Vec3 pos) {}

    // explosions
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction i) { return m_255391_(source, x, y, z, radius, false, i); }
    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction i) { return m_254877_(source, null, null, x, y, z, radius, fire, i); }
    public Explosion m_254877_(Entity source, DamageSource damage, ExplosionDamageCalculator calc, double x, double y, double z, float radius, boolean fire, ExplosionInteraction i) {
        return m_255278_(source, damage, calc, x, y, z, radius, fire, i, true);
    }
    public Explosion m_255278_(Entity source, DamageSource damage, ExplosionDamageCalculator calc, double x, double y, double z, float radius, boolean fire, ExplosionInteraction i, boolean particles) {
        Explosion.BlockInteraction mode = switch (i) {
            case NONE -> Explosion.BlockInteraction.KEEP;
            case MOB -> m_46469_().m_46207_(GameRules.f_46132_) ? Explosion.BlockInteraction.DESTROY_WITH_DECAY : Explosion.BlockInteraction.KEEP;
            default -> Explosion.BlockInteraction.DESTROY_WITH_DECAY;
        };
        Explosion e = new Explosion(this, source, damage, calc, x, y, z, radius, fire, mode);
        if (net.minecraftforge.event.ForgeEventFactory.onExplosionStart(this, e)) return e;
        e.m_46061_(); e.m_46075_(particles);
        return e;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, BLOW }
}
