// Stand-in for Minecraft: net.minecraft.world.entity.Entity (position, rotation, motion, box, synced and persistent data, riding, tick).
package net.minecraft.world.entity;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public abstract class Entity extends CapabilityProvider<Entity> implements net.minecraftforge.common.extensions.IForgeEntity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    public double f_19854_, f_19855_, f_19856_, f_19790_, f_19791_, f_19792_;
    public float f_19859_, f_19860_;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float eyeHeight;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    public int f_19797_;
    public float f_19789_;
    public boolean f_19794_, f_19812_, f_19862_, f_19863_, f_19864_, f_185931_, f_201939_;
    public int f_19802_;
    protected Vec3 f_19865_ = new Vec3(0, 0, 0);
    private boolean onGround, noGravity, invulnerable, invisible, sprinting, shiftKeyDown, customNameVisible, silent;
    private int remainingFireTicks, airSupply = 300, ticksFrozen;
    private float maxUpStep = 0.6F;
    private Component customName;
    private Pose pose = Pose.STANDING;
    private final Set<String> tags = new HashSet<>();
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private boolean addedToWorld;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.dimensions = type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        m_6034_(0, 0, 0);
        this.eyeHeight = m_6431_(Pose.STANDING, dimensions);
        gatherCapabilities();
    }

    // identity, level, data
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public String m_20149_() { return uuid.toString(); }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public SynchedEntityData m_20088_() { return f_19804_; }
    public RandomSource m_217043_() { return f_19796_; }
    public DamageSources m_269291_() { return new DamageSources(level == null ? null : level.m_9598_()); }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }
    public boolean isAddedToWorld() { return addedToWorld; }
    public void onAddedToWorld() { addedToWorld = true; }
    public void onRemovedFromWorld() { addedToWorld = false; }
    public boolean isMultipartEntity() { return false; }
    public net.minecraftforge.entity.PartEntity<?>[] getParts() { return null; }
    public void revive() { removalReason = null; reviveCaps(); }
    public Set<String> m_19880_() { return tags; }
    public boolean m_20310_(int level) { return false; }
    protected abstract void m_8097_();
    protected abstract void m_7378_(CompoundTag tag);
    protected abstract void m_7380_(CompoundTag tag);
    /**
     * Empty in this stub; Minecraft's Entity refreshes its dimensions here when the pose key
     * changes.
     */
    public void m_7350_(EntityDataAccessor<?> key) {}
    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    // names
    public Component m_5446_() { return customName != null ? customName : typeName(); }
    private Component typeName() { return type == null ? Component.m_237113_(getClass().getSimpleName()) : type.m_20676_(); }
    public Component m_7755_() { return m_5446_(); }
    public Component m_7770_() { return customName; }
    public boolean m_8077_() { return customName != null; }
    public void m_6593_(Component name) { customName = name; }
    public void m_20340_(boolean visible) { customNameVisible = visible; }
    public boolean m_20151_() { return customNameVisible; }
    public String m_6302_() { return m_20149_(); }
    public Team m_5647_() { return level == null ? null : level.m_6188_().m_83500_(m_6302_()); }
    public boolean m_7307_(Entity other) { Team t = m_5647_(); return t != null && other != null && t.m_83536_(other.m_5647_()); }

    // position and rotation
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20188_() { return y + eyeHeight; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public Vec3 m_146892_() { return new Vec3(x, y + eyeHeight, z); }
    public Vec3 m_20318_(float partial) { return new Vec3(f_19790_ + (x - f_19790_) * partial, f_19791_ + (y - f_19791_) * partial, f_19792_ + (z - f_19792_) * partial); }
    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public ChunkPos m_146902_() { return new ChunkPos(((int) Math.floor(x)) >> 4, ((int) Math.floor(z)) >> 4); }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; m_20011_(dimensions.m_20393_(x, y, z)); }
    public final void m_20343_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_146884_(Vec3 pos) { m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { m_6034_(x, y, z); f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z; m_146922_(yRot); m_146926_(xRot); f_19859_ = yRot; f_19860_ = xRot; }
    public void m_20219_(Vec3 pos) { m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yRot, xRot); }
    public void m_19890_(double x, double y, double z, float yRot, float xRot) { m_7678_(x, y, z, yRot, xRot); }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void m_6027_(double x, double y, double z) { m_6021_(x, y, z); }
    public void m_6453_(double x, double y, double z, float yRot, float xRot, int steps, boolean teleport) { m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public void m_146926_(float xRot) { if (Float.isFinite(xRot)) this.xRot = xRot; }
    public void m_5616_(float yHeadRot) {}
    public void m_5618_(float yBodyRot) {}
    public Vec2 m_20155_() { return new Vec2(xRot, yRot); }
    public Vec3 m_20154_() { return m_20171_(xRot, yRot); }
    protected final Vec3 m_20171_(float xRot, float yRot) {
        double f = xRot * (Math.PI / 180), g = -yRot * (Math.PI / 180), h = Math.cos(g), i = Math.sin(g), j = Math.cos(f), k = Math.sin(f);
        return new Vec3(i * j, -k, h * j);
    }
    public Direction m_6350_() { return Direction.m_122364_(yRot); }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public double m_20275_(double x, double y, double z) { double a = this.x - x, b = this.y - y, c = this.z - z; return a * a + b * b + c * c; }
    public float m_20270_(Entity e) { return (float) Math.sqrt(m_20280_(e)); }

    // motion
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); }
    public void m_5997_(double x, double y, double z) { m_20334_(deltaMovement.f_82479_ + x, deltaMovement.f_82480_ + y, deltaMovement.f_82481_ + z); f_19864_ = true; }
    /**
     * Unlike Minecraft, this stub pushes even when both entities ride the same vehicle, when
     * either has noPhysics set, or when the pushed one carries passengers.
     */
    public void m_7334_(Entity other) {
        double dx = other.x - x, dz = other.z - z, d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d); dx = dx / d * Math.min(1, 1 / d) * 0.05; dz = dz / d * Math.min(1, 1 / d) * 0.05;
        if (m_6094_()) m_5997_(-dx, 0, -dz);
        if (other.m_6094_()) other.m_5997_(dx, 0, dz);
    }
    public boolean m_6094_() { return false; }
    /** Moves by the given offset; only blocks below (water too, which breaks the fall as the host's does) and the tops of collideBoundingBox's shapes stop a fall (no other collision in the stand-in). */
    public void m_6478_(MoverType type, Vec3 move) {
        if (f_19794_) { m_6034_(x + move.f_82479_, y + move.f_82480_, z + move.f_82481_); return; }
        double wanted = move.f_82480_;
        move = m_198894_(this, move, bb, level, List.of());
        double ny = y + move.f_82480_;
        boolean landed = move.f_82480_ != wanted;
        if (move.f_82480_ <= 0 && level != null) {
            int floorY = (int) Math.floor(ny);
            BlockPos below = new BlockPos((int) Math.floor(x + move.f_82479_), floorY, (int) Math.floor(z + move.f_82481_));
            BlockState state = level.m_8055_(below);
            if (state != null && !state.m_60795_() && floorY + 1 > ny - 1e-7 && floorY + 1 <= y + 1e-7) { ny = floorY + 1; landed = true; if (!state.m_60819_().m_76178_()) f_19789_ = 0; }
        }
        f_19863_ = landed;
        if (landed) { if (!onGround && f_19789_ > 0) m_142535_(f_19789_, 1.0F, m_269291_().m_268989_()); f_19789_ = 0; m_20334_(deltaMovement.f_82479_, 0, deltaMovement.f_82481_); }
        else if (move.f_82480_ < 0) f_19789_ -= (float) move.f_82480_;
        onGround = landed;
        m_6034_(x + move.f_82479_, ny, z + move.f_82481_);
        m_20101_();
    }
    /** Minecraft's collideBoundingBox: the part of the move the box may make against the given shapes (the entities' collisions, and
     *  what the mods hook in); the stand-in stops only a fall, on the top of a shape under the box. */
    public static Vec3 m_198894_(Entity entity, Vec3 move, AABB box, Level level, List<net.minecraft.world.phys.shapes.VoxelShape> shapes) {
        double dy = move.f_82480_;
        AABB at = box.m_82386_(move.f_82479_, 0, move.f_82481_);
        for (net.minecraft.world.phys.shapes.VoxelShape shape : shapes) for (AABB b : shape.m_83299_())
            if (dy < 0 && b.f_82288_ < at.f_82291_ && b.f_82291_ > at.f_82288_ && b.f_82290_ < at.f_82293_ && b.f_82293_ > at.f_82290_
                && b.f_82292_ <= box.f_82289_ + 1e-7 && b.f_82292_ > box.f_82289_ + dy) dy = b.f_82292_ - box.f_82289_;
        return dy == move.f_82480_ ? move : new Vec3(move.f_82479_, dy, move.f_82481_);
    }
    protected void m_20101_() {}
    protected void m_6763_(BlockState state) {}
    public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public boolean m_20068_() { return noGravity; }
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    private boolean wasTouchingWater;
    public boolean m_20069_() { return wasTouchingWater; }
    /** Forge's fluid update: whether the entity stands in water (fluids push nothing in the stand-in). */
    public void updateFluidHeightAndDoFluidPushing(java.util.function.Predicate<net.minecraft.world.level.material.FluidState> shouldUpdate) {
        wasTouchingWater = m_204032_(net.minecraft.tags.FluidTags.f_13131_, 0.014);
    }
    /** Whether the box touches the fluid; the stand-in pushes nothing along. */
    public boolean m_204032_(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> fluid, double scale) {
        if (level == null) return false;
        AABB box = bb.m_82400_(-0.001);
        for (int bx = (int) Math.floor(box.f_82288_); bx < Math.ceil(box.f_82291_); bx++)
            for (int by = (int) Math.floor(box.f_82289_); by < Math.ceil(box.f_82292_); by++)
                for (int bz = (int) Math.floor(box.f_82290_); bz < Math.ceil(box.f_82293_); bz++)
                    if (level.m_6425_(new BlockPos(bx, by, bz)).m_205070_(fluid)) return true;
        return false;
    }
    public float m_274421_() { return maxUpStep; }
    public void m_274367_(float step) { maxUpStep = step; }

    // size
    public AABB m_20191_() { return bb; }
    public void m_20011_(AABB box) { bb = box; }
    public AABB m_6921_() { return bb.m_82400_(0.5); }
    public EntityDimensions m_6972_(Pose pose) { return type == null ? dimensions : type.m_20680_(); }
    protected float m_6431_(Pose pose, EntityDimensions dims) { return dims.f_20378_ * 0.85F; }
    public void m_6210_() {
        EntityDimensions old = dimensions, next = m_6972_(pose);
        net.minecraftforge.event.entity.EntityEvent.Size event = new net.minecraftforge.event.entity.EntityEvent.Size(this, pose, next, m_6431_(pose, next));
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
        dimensions = event.getNewSize(); eyeHeight = event.getNewEyeHeight();
        if (old != dimensions) m_20011_(dimensions.m_20393_(x, y, z));
    }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public float m_20192_() { return eyeHeight; }
    /**
     * Kept in a plain field here; Minecraft stores the pose in synched data so that a change
     * refreshes the dimensions, which this stub never does on its own.
     */
    public void m_20124_(Pose pose) { this.pose = pose; }

    // flags
    public boolean m_6084_() { return removalReason == null; }
    public boolean m_20147_() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    /**
     * Unlike Minecraft, damage types tagged to bypass invulnerability are not let through here.
     */
    public boolean m_6673_(DamageSource source) { return m_213877_() || invulnerable && !(source.m_7639_() instanceof net.minecraft.world.entity.player.Player p && p.m_7500_()); }
    public boolean m_20145_() { return invisible; }
    private boolean glowing;
    /** Whether the entity glows; nothing in the stand-in sets the glowing tag. */
    public boolean m_142038_() { return glowing; }
    public void m_6842_(boolean invisible) { this.invisible = invisible; }
    public boolean m_20142_() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { shiftKeyDown = down; }
    public boolean m_6047_() { return shiftKeyDown; }
    public boolean m_20164_() { return m_6144_(); }
    public void m_20225_(boolean silent) { this.silent = silent; }
    public boolean m_5833_() { return false; }
    public boolean m_6087_() { return false; }
    public boolean m_6097_() { return true; }
    public boolean m_7313_(Entity attacker) { return false; }
    public boolean m_6128_() { return false; }
    public boolean m_7306_(Entity other) { return this == other; }
    public boolean m_142391_() { return (removalReason == null || removalReason.m_146966_()) && !m_20159_(); }
    public boolean m_5829_() { return false; }
    public boolean m_5825_() { return type != null && type.m_20672_(); }
    public boolean m_6060_() { return remainingFireTicks > 0; }
    public int m_20094_() { return remainingFireTicks; }
    public void m_20254_(int seconds) { if (!m_5825_()) remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }
    public void m_20095_() { remainingFireTicks = 0; }
    public void m_20301_(int air) { airSupply = air; }
    public int m_146888_() { return ticksFrozen; }
    public void m_146917_(int ticks) { ticksFrozen = ticks; }
    public boolean m_6783_(double distance) { double d = bb.m_82309_() * 64; return distance < d * d; }
    public boolean m_6000_(double x, double y, double z) { return m_6783_(m_20275_(x, y, z)); }
    public static double m_20150_() { return 1.0; }

    // damage
    public boolean m_6469_(DamageSource source, float amount) { if (!m_6673_(source)) f_19812_ = true; return false; }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }
    public void m_5496_(SoundEvent sound, float volume, float pitch) {}
    public ItemEntity m_19983_(ItemStack stack) {
        // Unlike Minecraft, no pickup delay is set on the dropped item and Forge's drop capture is
        // not consulted, so the item always goes straight into the level.
        if (stack.m_41619_() || level == null || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(item);
        return item;
    }
    public HitResult m_19907_(double distance, float partial, boolean fluids) {
        Vec3 from = m_146892_(), to = from.m_82549_(m_20154_().m_82490_(distance));
        return level.m_45547_(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.OUTLINE, fluids ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }

    // riding
    public Entity m_20202_() { return vehicle; }
    public boolean m_20159_() { return vehicle != null; }
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public List<Entity> m_20197_() { return passengers; }
    public Entity m_146895_() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean m_20363_(Entity e) { return passengers.contains(e); }
    public boolean m_20365_(Entity other) { return m_20201_() == other.m_20201_(); }
    public Entity m_20201_() { Entity e = this; while (e.vehicle != null) e = e.vehicle; return e; }
    public boolean m_20329_(Entity vehicle) { return m_7998_(vehicle, false); }
    public boolean m_7998_(Entity vehicle, boolean force) {
        if (vehicle == this || vehicle == vehicle.vehicle || !force && !vehicle.m_7310_(this)) return false;
        // No Forge mount event is posted here, unlike Forge's startRiding, so nothing can cancel a
        // mount.
        m_8127_(); this.vehicle = vehicle; vehicle.passengers.add(this); vehicle.m_19956_(this, Entity::m_6034_); return true;
    }
    protected boolean m_7310_(Entity passenger) { return passengers.isEmpty(); }
    /**
     * This stub moves every dismounted rider to the vehicle's dismount point, where Minecraft's
     * base Entity only drops the link and living riders do the move themselves.
     */
    public void m_8127_() { if (vehicle != null) { Entity v = vehicle; vehicle = null; v.passengers.remove(this); Vec3 at = v.m_7688_(this instanceof LivingEntity l ? l : null); if (at != null) m_6021_(at.f_82479_, at.f_82480_, at.f_82481_); } }
    public void m_20153_() { for (Entity p : new ArrayList<>(passengers)) p.m_8127_(); }
    public Vec3 m_7688_(LivingEntity passenger) { return new Vec3(x, bb.f_82292_, z); }
    public double m_6048_() { return dimensions.f_20378_ * 0.75; }
    public double m_6049_() { return 0.0; }
    protected void m_19956_(Entity passenger, MoveFunction move) { if (m_20363_(passenger)) move.m_20372_(passenger, x, y + m_6048_() + passenger.m_6049_(), z); }
    public void m_6083_() { m_20256_(new Vec3(0, 0, 0)); m_8119_(); if (vehicle != null) vehicle.m_19956_(this, Entity::m_6034_); }

    /** A player touches this entity (dropped items are picked up). */
    public void m_6123_(net.minecraft.world.entity.player.Player player) {}
    /** A player's right click on this entity (mobs answer through mobInteract). */
    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) { return net.minecraft.world.InteractionResult.PASS; }

    // lifecycle
    public void m_8119_() { m_6075_(); }
    /**
     * Much of Minecraft's baseTick is absent here: no lava, portals, freezing or air handling. A
     * fire-immune entity also burns down by one tick per call instead of Minecraft's four.
     */
    public void m_6075_() {
        f_19854_ = f_19790_ = x; f_19855_ = f_19791_ = y; f_19856_ = f_19792_ = z; f_19859_ = yRot; f_19860_ = xRot;
        if (vehicle != null && vehicle.m_213877_()) m_8127_();
        updateFluidHeightAndDoFluidPushing(fluid -> true);
        if (wasTouchingWater) { f_19789_ = 0; remainingFireTicks = 0; }
        if (remainingFireTicks > 0) { if (remainingFireTicks % 20 == 0 && !m_5825_()) m_6469_(m_269291_().m_269549_(), 1.0F); remainingFireTicks--; }
        if (level != null && y < level.m_141937_() - 64) m_6088_();
        // tickCount advances here, whereas in Minecraft the server level increments it before
        // calling tick.
        f_19797_++;
    }
    protected void m_6088_() { m_146870_(); }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) return;
        // The stub drops the entity's own vehicle for every reason, where Minecraft does so only
        // for reasons that destroy, and no level callback hears of the removal.
        removalReason = reason; m_20153_(); m_8127_();
        invalidateCaps();
    }
    public boolean m_213877_() { return removalReason != null; }
    public RemovalReason m_146911_() { return removalReason; }

    /** Forge's dimension change: the teleporter places a copy made from this entity's saved data in the other level. */
    public Entity changeDimension(net.minecraft.server.level.ServerLevel destination, net.minecraftforge.common.util.ITeleporter teleporter) {
        if (!(level instanceof net.minecraft.server.level.ServerLevel old) || m_213877_()) return null;
        if (!net.minecraftforge.event.ForgeEventFactory.onTravelToDimension(this, destination.m_46472_())) return null;
        Entity moved = teleporter.placeEntity(this, old, destination, yRot, spawnPortal -> {
            Entity copy = type.m_20615_(destination);
            if (copy == null) return null;
            copy.m_20258_(m_20240_(new CompoundTag()));
            copy.m_7678_(x, y, z, yRot, xRot);
            destination.m_7967_(copy);
            return copy;
        });
        if (moved != this) m_142687_(RemovalReason.CHANGED_DIMENSION);
        return moved;
    }

    // saving
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128362_("UUID", uuid);
        net.minecraft.nbt.ListTag pos = new net.minecraft.nbt.ListTag();
        pos.add(net.minecraft.nbt.DoubleTag.m_128500_(x)); pos.add(net.minecraft.nbt.DoubleTag.m_128500_(y)); pos.add(net.minecraft.nbt.DoubleTag.m_128500_(z));
        tag.m_128365_("Pos", pos);
        tag.m_128350_("Yaw", yRot); tag.m_128350_("Pitch", xRot);
        tag.m_128379_("NoGravity", noGravity); tag.m_128379_("Invulnerable", invulnerable);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag caps = serializeCaps();
        if (caps != null) tag.m_128365_("ForgeCaps", caps);
        m_7380_(tag);
        return tag;
    }
    public void m_20258_(CompoundTag tag) {
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("Pos")) { net.minecraft.nbt.ListTag pos = tag.m_128437_("Pos", 6); m_6034_(pos.m_128772_(0), pos.m_128772_(1), pos.m_128772_(2)); }
        if (tag.m_128441_("Yaw")) { m_146922_(tag.m_128457_("Yaw")); m_146926_(tag.m_128457_("Pitch")); }
        noGravity = tag.m_128471_("NoGravity"); invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.m_128469_("ForgeCaps"));
        m_7378_(tag);
    }

    public interface MoveFunction {
        void m_20372_(Entity entity, double x, double y, double z);
    }

    public enum RemovalReason {
        KILLED(true, false), DISCARDED(true, false), UNLOADED_TO_CHUNK(false, true), UNLOADED_WITH_PLAYER(false, false), CHANGED_DIMENSION(false, false);
        private final boolean destroy, save;
        RemovalReason(boolean destroy, boolean save) { this.destroy = destroy; this.save = save; }
        public boolean m_146965_() { return destroy; }
        public boolean m_146966_() { return save; }
    }
}
