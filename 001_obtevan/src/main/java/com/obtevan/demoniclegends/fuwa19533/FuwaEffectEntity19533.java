/*
 * Runs one numbered ability move as a server-side actor entity. start() records the owner, an
 * optional target, an origin and an aim, then adds the actor to a per-level live set that limits
 * how many actors run at once. Each server tick works out the age from game time and applies that
 * move's timed sounds, pulls, traps, hits and bounded explosions. Every hit goes through hit(),
 * which lets each stream land once per target and applies damage through the shared combat
 * helpers. Removal frees trapped victims and unregisters the actor. Spawn data and saved data
 * carry the owner, move, duration, birth time, origin and a four-entry block palette, and an
 * instance loaded from a save discards itself on its first server tick.
 */
package com.obtevan.demoniclegends.fuwa19533;

import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.combat19538.CombatAim19538;
import com.obtevan.demoniclegends.gear5.BarrageHitScope;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.update19526.CombatHits19526;
import com.obtevan.demoniclegends.update19528.CombatPolicy19528;
import com.obtevan.demoniclegends.update19879.AbilityActor151;
import com.obtevan.demoniclegends.update19879.AbilityCleanup151;
import com.obtevan.demoniclegends.update19879.AbilityHealth151;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;
import net.minecraftforge.network.NetworkHooks;

public final class FuwaEffectEntity19533 extends Entity implements IEntityAdditionalSpawnData, AbilityActor151 {
    /**
     * Synced integer that stays 0 while a move-8 orbit is holding. Once the orbit launches it
     * stores the launch tick plus one, so extra() - 1 is the tick that arrival times for move 8
     * are offset from.
     */
    public static final EntityDataAccessor<Integer> EXTRA = SynchedEntityData.m_135353_(FuwaEffectEntity19533.class, EntityDataSerializers.f_135028_);
    /**
     * Live actors for each server level. The keys are weak, so a level that is no longer
     * referenced drops out. room, cancelOwner and releaseOrbit read this map; start and tick add
     * to it; removal takes from it.
     */
    private static final Map<ServerLevel, Set<FuwaEffectEntity19533>> LIVE = new WeakHashMap<>();
    private UUID ownerId;
    private UUID targetId;
    private int ownerEntity;
    private int move = 1;
    private int duration = 100;
    /**
     * Game time when the move started. Ages are measured from this value instead of a per-entity
     * tick counter, so the client can rebuild the same age from spawn data.
     */
    private long born;
    private Vec3 origin = Vec3.f_82478_;
    private Vec3 aim = Vec3.f_82478_;
    private int[] palette = new int[4];
    /**
     * Maps a stream name joined with the target's UUID string to the game time when that hit last
     * landed.
     */
    private final Map<String, Long> hits = new HashMap<>();
    /**
     * UUIDs of victims held by FuwaTraps19533 during moves 2 and 4. They are released at the end
     * of a trap or when the actor is removed.
     */
    private final Set<UUID> trapped = new HashSet<>();
    private boolean registered;
    private boolean recovered;

    public FuwaEffectEntity19533(EntityType<FuwaEffectEntity19533> type, Level level) { super(type, level); m_20242_(true); }

    /**
     * Allows a new actor only when the level's total is below the MAX_ACTORS setting and this
     * owner has fewer than three actors. For example, an owner who already runs 3 actors is
     * refused even when the level total is well under the cap.
     */
    public static boolean room(ServerLevel server, LivingEntity owner) {
        Set<FuwaEffectEntity19533> all = LIVE.getOrDefault(server, Set.of());
        return all.size() < FuwaRegistry19533.MAX_ACTORS.get()
                && all.stream().filter(effect -> owner.m_20148_().equals(effect.ownerId)).count() < 3;
    }

    /**
     * Returns false on the client, when room() refuses, or when move 4 finds no water. In those
     * cases some fields may already be set, but the actor is never added to LIVE. Move 8 gets a
     * fixed 240-tick duration; every other move takes its duration from the move table.
     */
    public boolean start(LivingEntity owner, LivingEntity target, int nextMove, Vec3 focus) {
        if (!(m_9236_() instanceof ServerLevel server) || !room(server, owner)) return false;
        ownerId = owner.m_20148_(); ownerEntity = owner.m_19879_(); targetId = target == null ? null : target.m_20148_();
        move = nextMove; duration = nextMove == 8 ? 240 : FuwaMoves19533.get(nextMove).duration(); born = server.m_46467_();
        origin = owner.m_20182_(); aim = focus;
        // Move 4 needs water. Its origin becomes the centre of the water block that was found, so
        // the effect rises from there instead of from the owner.
        if (nextMove == 4) { Vec3 water = water(server, origin, focus); if (water == null) return false; origin = water; }
        sample(server, focus); m_6034_(focus.f_82479_, focus.f_82480_, focus.f_82481_);
        getPersistentData().m_128359_("OWNER_UUID", owner.m_20149_());
        getPersistentData().m_128347_("Damage", FuwaMoves19533.scaled(FuwaMoves19533.get(nextMove).damage()));
        getPersistentData().m_128347_("Range", FuwaMoves19533.get(nextMove).radius());
        getPersistentData().m_128347_("projectile_type", 1.0); getPersistentData().m_128379_("attack", true);
        LIVE.computeIfAbsent(server, ignored -> new HashSet<>()).add(this); registered = true;
        return true;
    }

    // Searches square rings of growing radius around the click, then the owner, for a loaded water block.
    public static Vec3 water(ServerLevel server, Vec3 origin, Vec3 click) {
        for (Vec3 center : new Vec3[] { click, origin }) {
            BlockPos root = BlockPos.m_274561_(center.f_82479_, center.f_82480_, center.f_82481_);
            // The radius goes 0, 3, 6, 9, 12, and x and z step by 3, so only cells on the ring's
            // edge (max(|x|,|z|) == radius) pass the check. Radius 0 checks one column; radius 3
            // checks 8 columns. Each column tests five layers, from y+1 down to y-3. Only loaded
            // positions are read, and the whole click area is searched before the owner's area.
            for (int radius = 0; radius <= 12; radius += 3) {
                for (int x = -radius; x <= radius; x += 3) for (int z = -radius; z <= radius; z += 3) {
                    if (Math.max(Math.abs(x), Math.abs(z)) != radius) continue;
                    for (int y = 1; y >= -3; y--) {
                        BlockPos pos = root.m_7918_(x, y, z);
                        if (server.m_46805_(pos) && server.m_8055_(pos).m_60819_().m_205070_(FluidTags.f_13131_)) return pos.m_252807_();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Looks up a block by id in the minecraft namespace and returns its default state.
     */
    private static BlockState block(String id) { return BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft", id)).m_49966_(); }

    /**
     * Samples four blocks just under the focus for the client palette. The offsets (i%2, -i/2,
     * i%3) give (0,0,0), (1,0,1), (0,-1,2) and (1,-1,0), because integer division truncates -1/2
     * to 0. A sampled block replaces its stone or dirt fallback only when it is not air, holds no
     * fluid and has no block entity.
     */
    private void sample(ServerLevel server, Vec3 focus) {
        BlockPos center = BlockPos.m_274561_(focus.f_82479_, focus.f_82480_ - 1, focus.f_82481_); BlockState[] blocks = { block("stone"), block("dirt"), block("stone"), block("stone") };
        for (int i = 0; i < 4; i++) {
            BlockPos pos = center.m_7918_(i % 2, -i / 2, i % 3);
            if (server.m_46805_(pos)) {
                BlockState state = server.m_8055_(pos);
                if (!state.m_60795_() && state.m_60819_().m_76178_() && !state.m_155947_()) blocks[i] = state;
            }
        }
        // The palette holds numeric block-state ids, so the four ints can be sent in spawn data as
        // they are.
        for (int i = 0; i < 4; i++) palette[i] = Block.m_49956_(blocks[i]);
    }

    public int move() { return move; } public int extra() { return f_19804_.m_135370_(EXTRA); }
    /**
     * aim() returns the entity's position, not the aim field. Every change of aim also moves the
     * entity there, so the two match on the server, and the client can read the aim from the
     * synced position.
     */
    public Vec3 origin() { return origin; } public Vec3 aim() { return m_20182_(); }
    public int ownerEntity() { return ownerEntity; } public UUID ownerId() { return ownerId; }
    /**
     * The partial-tick fraction is added so rendering can interpolate between ticks. With partial
     * 0 this is the whole-tick age used by the server logic.
     */
    public int[] palette() { return palette; } public double age(float partial) { return m_9236_().m_46467_() - born + partial; }

    /**
     * Sets EXTRA to 0, which means holding or not released, and sets health to -1 with a maximum
     * of 0 for AbilityHealth151.
     */
    @Override protected void m_8097_() { f_19804_.m_135372_(EXTRA, 0); f_19804_.m_135372_(newera$HP151, -1.0F); f_19804_.m_135372_(newera$MAX151, 0.0F); }
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    @Override public boolean m_6060_() { return false; }

    @Override public void m_8119_() {
        // The health check runs before anything else. If it reports the actor gone, this tick does
        // nothing, not even the base entity tick.
        if (!AbilityHealth151.tick(this)) return;
        super.m_8119_();
        if (!(m_9236_() instanceof ServerLevel server)) return;
        // A save cannot fully rebuild a running move (trapped victims, hit history, landmass
        // state), so a reloaded actor is removed at once.
        if (recovered) { m_146870_(); return; }
        // Adds the actor back to LIVE if it was added to the world without start(), or if
        // onRemovedFromWorld cleared the flag.
        if (!registered) { LIVE.computeIfAbsent(server, ignored -> new HashSet<>()).add(this); registered = true; }
        int tick = (int) age(0); LivingEntity owner = ownerId == null ? null : server.m_8791_(ownerId) instanceof LivingEntity live ? live : null;
        // The actor ends when the owner is missing or dead, when a player owner fails the fruit
        // check, or when the age is outside 0..duration. A negative age can happen if game time is
        // behind born.
        if (owner == null || !owner.m_6084_() || owner instanceof ServerPlayer player && !FuwaController19533.fruit(player) || tick < 0 || tick > duration) { m_146870_(); return; }
        if (move == 12) { FuwaLandmass19533.tickActor(this, owner, tick); return; }
        LivingEntity target = targetId != null && server.m_8791_(targetId) instanceof LivingEntity live ? live : null;
        // 6400 is 80 squared. A locked target is followed while it stays hostile and within 80
        // blocks of the origin. Once a target was set but is lost, the move ends instead of
        // continuing without it.
        if (target != null && com.obtevan.demoniclegends.kraken.KrakenArmsEntity.hostile(owner, target) && origin.m_82557_(target.m_20182_()) < 6400) { aim = target.m_20182_(); m_6034_(aim.f_82479_, aim.f_82480_, aim.f_82481_); }
        else if (targetId != null) { m_146870_(); return; }
        if (FuwaController19533.blocked(owner)) { m_146870_(); return; }
        Vec3 hand = owner.m_20182_();
        if (tick == 20 && (move == 1 || move == 3 || move == 10)) FuwaEffectEntity19533.sound(server, hand, soundEvent("entity.ender_dragon.growl"));
        // Plays a sweep sound every 4 ticks from tick 15 to tick 51, which is 10 sweeps in total.
        if (move == 5 && tick >= 15 && tick <= 51 && (tick - 15) % 4 == 0) FuwaEffectEntity19533.sound(server, hand, soundEvent("entity.player.attack.sweep"));
        if (tick == 20 && (move == 2 || move == 6 || move == 7)) FuwaEffectEntity19533.sound(server, aim, soundEvent("block.stone.break"));
        // A Shiki owner releases its own orbit once tick 50 has passed and a target exists.
        // Released at tick 50, EXTRA becomes 51 and the duration becomes 115, which leaves 65
        // ticks for the pieces to fly.
        if (move == 8 && extra() == 0 && owner instanceof ShikiEntity19533 && tick >= 50 && target != null) { f_19804_.m_135381_(EXTRA, tick + 1); duration = tick + 65; }
        // While the orbit holds, this branch returns every tick, so none of the damage code below
        // runs. The hold ends at tick 200 even though the duration is 240.
        if (move == 8 && extra() == 0) {
            // Orbiting pieces swat away hostile projectiles.
            for (Projectile projectile : projectiles(server, owner, hand)) {
                // Projectiles whose shooter is not a living entity are not skipped here, so they
                // are also removed.
                if (projectile.m_19749_() instanceof LivingEntity attacker && !com.obtevan.demoniclegends.kraken.KrakenArmsEntity.hostile(owner, attacker)) continue;
                // 1.8 is a squared distance, about 1.34 blocks from any of the six orbit points.
                for (int i = 0; i < 6; i++) if (FuwaScene19533.orbit(hand, i, tick).m_82557_(projectile.m_20182_()) < 1.8) { projectile.m_146870_(); break; }
            }
            if (tick > 200) m_146870_(); return;
        }
        if (move == 1 || move == 3 || move == 5 || move == 6 || move == 8 || move == 10) {
            for (FuwaScene19533.Part part : FuwaScene19533.parts(move, tick, origin, aim, hand, extra())) {
                // Move 8 arrivals are shifted by the release tick. Released at tick 60 (EXTRA 61),
                // a part with base arrival 10 lands at tick 70. Move 10 uses 35 for every part.
                int arrive = move == 8 ? extra() - 1 + FuwaScene19533.arrive(8, part.index()) : move == 10 ? 35 : FuwaScene19533.arrive(move, part.index());
                // A part can hit from 4 ticks before to 4 ticks after its arrival. Move 10 has no
                // upper bound, so its parts stay active until the duration ends. The stream key
                // for each part, with a 10000-tick interval, lets each part land once on each
                // target.
                if (tick < arrive - 4 || move != 10 && tick > arrive + 4) continue;
                double radius = FuwaScene19533.contactRadius(move); float damage = FuwaMoves19533.get(move).damage();
                // Only move 3 adds slowness: amplifier 2 for 100 ticks, given only when the hit
                // actually landed.
                for (LivingEntity victim : victims(server, owner, part.at(), radius)) if (hit(owner, victim, damage, "part" + part.index(), 10000, true) && move == 3) victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 2, false, false));
                // The explosion fires once, at the exact arrival tick. Move 10 also fires again at
                // ticks 35, 45, 55 and so on. Radii are 6 for moves 10 and 3, 2.5 for move 5, 4
                // for move 1 and 2 otherwise.
                if (tick == arrive || move == 10 && tick >= 35 && tick % 10 == 5) blast(owner, part.at(), move == 10 ? 6 : move == 3 ? 6 : move == 5 ? 2.5 : move == 1 ? 4 : 2);
            }
            return;
        }
        if (move == 2) {
            // From tick 25 to 57, victims within 20 blocks who are more than 2 blocks away
            // (squared length above 4) get a velocity of 0.5 toward the aim plus a small lift.
            if (tick >= 25 && tick < 58) for (LivingEntity victim : victims(server, owner, aim, 20)) { Vec3 pull = aim.m_82546_(victim.m_20182_()); if (pull.m_82556_() > 4) victim.m_20256_(pull.m_82541_().m_82490_(.5).m_82520_(0, .08, 0)); }
            // At tick 58, victims hit for 60 are held for 80 ticks, which ends at tick 138, the
            // same tick the crush hits.
            if (tick == 58) { for (LivingEntity victim : victims(server, owner, aim, 20)) if (hit(owner, victim, 60, "initial", 10000, false)) { FuwaTraps19533.hold(this, victim, 80, false); trapped.add(victim.m_20148_()); } blast(owner, aim, 5); }
            if (tick == 138) { for (UUID id : trapped) if (server.m_8791_(id) instanceof LivingEntity victim) { hit(owner, victim, 110, "crush", 10000, false); FuwaTraps19533.release(victim); } blast(owner, aim, 8); }
            return;
        }
        if (move == 4) {
            // Only victims that take the entry hit are held, for 100 ticks, which runs until tick
            // 142.
            if (tick == 42) for (LivingEntity victim : victims(server, owner, aim, 5)) if (hit(owner, victim, 24, "water_entry", 10000, false)) { FuwaTraps19533.hold(this, victim, 100, true); trapped.add(victim.m_20148_()); }
            // Pulses at ticks 62, 82, 102, 122 and 142, five pulses in all. Each uses a tick-named
            // stream, so the 10000-tick interval does not block the next pulse.
            if (tick >= 62 && tick <= 142 && tick % 20 == 2) for (UUID id : trapped) if (server.m_8791_(id) instanceof LivingEntity victim) hit(owner, victim, 10, "water_" + tick, 10000, false);
            if (tick == 143) { release(); FuwaEffectEntity19533.sound(server, aim, BuiltInRegistries.f_256894_.m_7745_(new ResourceLocation("minecraft:entity.generic.splash"))); }
            return;
        }
        if (move == 7 && tick == 22) { for (LivingEntity victim : victims(server, owner, aim, 8)) if (hit(owner, victim, 65, "eruption", 10000, false)) victim.m_20256_(victim.m_20184_().m_82520_(0, .9, 0)); blast(owner, aim, 6); return; }
        // Five pulses, at ticks 20, 40, 60, 80 and 100, each pulling victims toward the owner with
        // some lift. Each pulse uses its own stream key and the barrage scope.
        if (move == 9 && tick >= 20 && tick <= 100 && tick % 20 == 0) { for (LivingEntity victim : victims(server, owner, hand, 7)) { hit(owner, victim, 12, "spin_" + tick, 10000, true); victim.m_20256_(hand.m_82546_(victim.m_20182_()).m_82541_().m_82490_(.35).m_82520_(0, .35, 0)); } return; }
        // Victims are thrown outward from the aim at 1.3 speed with 0.6 upward.
        if (move == 11 && tick == 112) { for (LivingEntity victim : victims(server, owner, aim, 24)) { hit(owner, victim, 280, "kingdom", 10000, false); victim.m_20256_(victim.m_20182_().m_82546_(aim).m_82541_().m_82490_(1.3).m_82520_(0, .6, 0)); } blast(owner, aim, 24); return; }
        if (move == 13 && tick == 69) { for (LivingEntity victim : victims(server, owner, aim, 14)) hit(owner, victim, 160, "boulder", 10000, false); blast(owner, aim, 14); }
    }

    /**
     * Collects at most 32 projectiles within 4 blocks, leaving out the owner's own.
     */
    private static List<Projectile> projectiles(ServerLevel server, LivingEntity owner, Vec3 center) { List<Projectile> result = new ArrayList<>(); server.m_260826_(EntityTypeTest.m_156916_(Projectile.class), new AABB(center, center).m_82400_(4), projectile -> projectile.m_19749_() != owner, result, 32); return result; }
    /**
     * The box query is refined to an exact distance from each bounding box to the centre. A victim
     * must also be hostile and in the owner's line of sight. At most 16 are returned.
     */
    private List<LivingEntity> victims(ServerLevel server, LivingEntity owner, Vec3 center, double range) { List<LivingEntity> result = new ArrayList<>(); server.m_260826_(EntityTypeTest.m_156916_(LivingEntity.class), new AABB(center, center).m_82400_(range), entity -> CombatAim19538.distanceSq(entity.m_20191_(), center) <= range * range && com.obtevan.demoniclegends.kraken.KrakenArmsEntity.hostile(owner, entity) && owner.m_142582_(entity), result, 16); return result; }
    // Each stream/target pair may only land once per interval ticks.
    private boolean hit(LivingEntity owner, LivingEntity target, float damage, String stream, int interval, boolean barrage) { String key = stream + target.m_20149_(); long now = m_9236_().m_46467_(); if (now - hits.getOrDefault(key, Long.MIN_VALUE / 2) < interval || !com.obtevan.demoniclegends.kraken.KrakenArmsEntity.hostile(owner, target)) return false; if (com.obtevan.demoniclegends.update19528.CombatPolicy19528.evade(target, owner, false)) damage *= .25F; float scaled = FuwaMoves19533.scaled(damage); boolean[] hurt = { false }; Runnable run = () -> hurt[0] = CombatHits19526.projectile(owner, this, target, scaled); if (barrage) BarrageHitScope.run(target, 1, run); else run.run(); if (hurt[0]) hits.put(key, now); return hurt[0]; }
    /**
     * Runs only when the TERRAIN setting is on. Power is min(8, 0.75 * range): range 4 gives 3,
     * and range 24 is capped at 8.
     */
    private void blast(LivingEntity owner, Vec3 center, double range) { if (FuwaRegistry19533.TERRAIN.get()) ImpactExplosion.detonateBounded((ServerLevel) m_9236_(), owner, null, center, (float) Math.min(8, range * .75), (float) range, true, true, 8, (float) range); }

    private static SoundEvent soundEvent(String id) { return BuiltInRegistries.f_256894_.m_7745_(new ResourceLocation("minecraft", id)); }

    /**
     * Drops every level's live set at once.
     */
    public static void shutdown() { LIVE.clear(); }
    private static void sound(ServerLevel server, Vec3 at, SoundEvent event) { server.m_5594_(null, BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_), event, SoundSource.HOSTILE, 1, .8F); }
    private void release() { if (m_9236_() instanceof ServerLevel server) for (UUID id : trapped) if (server.m_8791_(id) instanceof LivingEntity victim) FuwaTraps19533.release(victim); trapped.clear(); }
    /**
     * On the client this clears landmass visuals. On the server it frees trapped victims,
     * unregisters the actor and, for move 12, restores the landmass.
     */
    @Override public void m_142687_(RemovalReason reason) { if (m_9236_().f_46443_) FuwaLandmass19533.clientRemove(m_20148_()); if (!m_9236_().f_46443_) { release(); Set<FuwaEffectEntity19533> all = LIVE.get(m_9236_()); if (all != null) all.remove(this); if (move == 12) FuwaLandmass19533.restore(this); } super.m_142687_(reason); }
    /**
     * Clears registered so the actor adds itself to LIVE again if it comes back into the world and
     * ticks.
     */
    @Override public void onRemovedFromWorld() { if (m_9236_() instanceof ServerLevel server) { Set<FuwaEffectEntity19533> all = LIVE.get(server); if (all != null) all.remove(this); registered = false; } super.onRemovedFromWorld(); }
    /**
     * Iterates over a copy, because removing an actor takes it out of the live set during the
     * loop.
     */
    public static void cancelOwner(LivingEntity owner) { if (owner.m_9236_() instanceof ServerLevel server) for (FuwaEffectEntity19533 effect : new ArrayList<>(LIVE.getOrDefault(server, Set.of()))) if (owner.m_20148_().equals(effect.ownerId)) effect.m_146870_(); }
    /**
     * Acts on the first holding orbit this player owns. If no target is found within 35 blocks it
     * returns false without checking other actors. A launch sets the same EXTRA and duration
     * values as the Shiki auto-release.
     */
    public static boolean releaseOrbit(ServerPlayer player) { for (FuwaEffectEntity19533 effect : LIVE.getOrDefault(player.m_284548_(), Set.of())) if (effect.move == 8 && effect.extra() == 0 && player.m_20148_().equals(effect.ownerId)) { LivingEntity target = FuwaController19533.target(player, 35.0); if (target == null) return false; effect.targetId = target.m_20148_(); effect.aim = target.m_20182_(); effect.f_19804_.m_135381_(EXTRA, (int) effect.age(0) + 1); effect.duration = (int) effect.age(0) + 65; return true; } return false; }
    public void landmassDuration() { duration = 360; }
    public void position(Vec3 point) { aim = point; m_6034_(point.f_82479_, point.f_82480_, point.f_82481_); }
    /**
     * The field order must match readSpawnData exactly, including the landmass data at the end.
     * The target and EXTRA are not sent here; EXTRA reaches the client through synced entity data.
     */
    @Override public void writeSpawnData(FriendlyByteBuf buffer) { buffer.m_130077_(ownerId == null ? new UUID(0, 0) : ownerId); buffer.writeInt(ownerEntity); buffer.writeInt(move); buffer.writeInt(duration); buffer.writeLong(born); buffer.writeDouble(origin.f_82479_); buffer.writeDouble(origin.f_82480_); buffer.writeDouble(origin.f_82481_); for (int color : palette) buffer.writeInt(color); FuwaLandmass19533.writeSpawn(this, buffer); }
    @Override public void readSpawnData(FriendlyByteBuf buffer) { ownerId = buffer.m_130259_(); ownerEntity = buffer.readInt(); move = buffer.readInt(); duration = buffer.readInt(); born = buffer.readLong(); origin = new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()); for (int i = 0; i < 4; i++) palette[i] = buffer.readInt(); FuwaLandmass19533.readSpawn(this, buffer); }
    /**
     * Sets recovered so the loaded actor removes itself on its first server tick. A saved palette
     * is used only if it has exactly four entries.
     */
    @Override protected void m_7378_(CompoundTag tag) { recovered = true; ownerId = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null; ownerEntity = tag.m_128451_("OwnerEntity"); targetId = tag.m_128403_("Target") ? tag.m_128342_("Target") : null; move = tag.m_128451_("Move"); duration = tag.m_128451_("Duration"); born = tag.m_128454_("Born"); origin = new Vec3(tag.m_128459_("OX"), tag.m_128459_("OY"), tag.m_128459_("OZ")); int[] saved = tag.m_128465_("Palette"); if (saved.length == 4) palette = saved; f_19804_.m_135381_(EXTRA, tag.m_128451_("Extra")); AbilityHealth151.load(this, tag); }
    @Override protected void m_7380_(CompoundTag tag) { if (ownerId != null) tag.m_128362_("Owner", ownerId); tag.m_128405_("OwnerEntity", ownerEntity); if (targetId != null) tag.m_128362_("Target", targetId); tag.m_128405_("Move", move); tag.m_128405_("Duration", duration); tag.m_128356_("Born", born); tag.m_128347_("OX", origin.f_82479_); tag.m_128347_("OY", origin.f_82480_); tag.m_128347_("OZ", origin.f_82481_); tag.m_128385_("Palette", palette); tag.m_128405_("Extra", extra()); AbilityHealth151.save(this, tag); }

    /**
     * Synced health value and maximum behind the AbilityActor151 methods below.
     */
    private static final EntityDataAccessor<Float> newera$HP151 = SynchedEntityData.m_135353_(FuwaEffectEntity19533.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> newera$MAX151 = SynchedEntityData.m_135353_(FuwaEffectEntity19533.class, EntityDataSerializers.f_135029_);

    @Override public float newera$hp151() { return f_19804_.m_135370_(newera$HP151); }
    @Override public float newera$max151() { return f_19804_.m_135370_(newera$MAX151); }
    @Override public void newera$set151(float hp, float max) { f_19804_.m_135381_(newera$HP151, hp); f_19804_.m_135381_(newera$MAX151, max); }
    /**
     * Damage, picking, owner lookup and breaking are all passed to the shared ability helpers, so
     * this actor behaves like the other ability actors.
     */
    @Override public boolean m_6469_(DamageSource source, float amount) { return AbilityHealth151.hurt(this, source, amount); }
    @Override public boolean m_6087_() { return AbilityHealth151.pickable(this); }
    @Override public Entity newera$owner151() { return AbilityHealth151.resolve(this, ownerId); }
    @Override public int newera$variant151() { return move(); }
    @Override public void newera$break151() { AbilityCleanup151.destroy(this); }
}
