/*
 * Server-side state machine for the galaxy attack. While a caster charges, castTick keeps one
 * Charge per entity in a weak map, never adding beyond 24, and rebroadcasts phase 0 at most every
 * 8; an end-of-tick sweep drops stale charges with a phase -1 message. mark turns the charge into
 * persistent-data tags on the launched EntityImpactWaveEntity at phase 1. travel then steps that
 * projectile toward a chosen ground point on each call, and waveTick moves it to phase 2 and calls
 * GalaxyTerrain.impact. Each state change is mirrored through GalaxyNetwork, and players who start
 * tracking the entity get its current phase.
 */
package com.obtevan.demoniclegends.galaxy;

import com.obtevan.demoniclegends.galaxy.client.GalaxyClient;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.entity.EntityImpactWaveEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class GalaxyServer {
    /**
     * These are tag keys written into entity persistent data; changing one stops entities that
     * already carry the old tag from being recognised.
     */
    public static final String MARK = "NewEraGalaxy175";
    public static final String PHASE = "NewEraGalaxyPhase175";
    public static final String START = "NewEraGalaxyStart175";
    public static final String POWER = "NewEraGalaxyPower175";
    public static final String OWNER_ID = "NewEraGalaxyOwnerId176";
    public static final String OWNER_UUID = "NewEraGalaxyOwnerUUID176";
    public static final String SEED = "NewEraGalaxySeed176";
    /**
     * Weak keys let an entity that is garbage-collected drop out of the map without an explicit
     * remove.
     */
    private static final Map<Entity, Charge> CHARGES = new WeakHashMap<>();
    private GalaxyServer() { }
    /**
     * The constructor captures yaw and minimumY (10.5 above the value read at charge start) once,
     * so the backdrop keeps the charge-start framing while the caster moves. sent starts at -100
     * so the first castTick broadcasts straight away.
     */
    private static final class Charge { final long start; final float yaw; final double minimumY; long touched, sent = -100; float power; Charge(Entity entity, long now){touched=now;start=now;yaw=entity.m_146908_();minimumY=entity.m_20186_()+10.5D;} }

    public static void castTick(Entity entity) {
        if (entity == null || entity.m_9236_().f_46443_) return;
        long now = entity.m_9236_().m_46467_();
        // Once "cnt1" reaches 50, the charge ends: it is removed and clients are told phase -1.
        if (entity.getPersistentData().m_128459_("cnt1") >= 50) { stop(entity); return; }
        Charge charge = CHARGES.get(entity);
        // New charges are refused once 24 are tracked, but existing ones still update.
        if (charge == null) { if (CHARGES.size() >= 24) return; CHARGES.put(entity, charge = new Charge(entity, now)); }
        charge.touched = now; charge.power = GalaxyScene.clamp((float)entity.getPersistentData().m_128459_("cnt6"), 0, 5);
        // Sends are throttled to at least 8 apart; for example, casting from 100 onward sends at
        // 100, 108 and 116.
        if (now - charge.sent >= 8) { GalaxyNetwork.send(entity, 0, charge.start, charge.power); charge.sent = now; }
    }
    private static void stop(Entity entity) { Charge charge = CHARGES.remove(entity); if (charge != null) GalaxyNetwork.send(entity, -1, charge.start, 0); }

    public static void mark(Entity entity, Entity projectile) {
        // This only acts on an EntityImpactWaveEntity. Without a charge, the current time serves
        // as start and the caster's present yaw and height are used instead.
        if (entity == null || !(projectile instanceof EntityImpactWaveEntity) || projectile.m_9236_().f_46443_) return; Charge charge = CHARGES.remove(entity); long start = charge == null ? projectile.m_9236_().m_46467_() : charge.start, now = projectile.m_9236_().m_46467_(); CompoundTag data = projectile.getPersistentData(); float power = GalaxyScene.clamp((float)entity.getPersistentData().m_128459_("cnt6"), 0, 5);
        // SEED keeps the charge start time, while START is reset to now, and travel measures its
        // 80 timeout from that value.
        data.m_128379_(MARK, true); data.m_128405_(PHASE, 1); data.m_128356_(START, now); data.m_128350_(POWER, power); data.m_128405_(OWNER_ID, entity.m_19879_()); data.m_128359_(OWNER_UUID, entity.m_20148_().toString()); data.m_128356_(SEED, start);
        float yaw = charge == null ? entity.m_146908_() : charge.yaw; double minimumY = charge == null ? entity.m_20186_()+10.5D : charge.minimumY;
        double[] backdrop = GalaxyMotion.backdrop(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_20206_(), yaw, minimumY);
        data.m_128347_("skyX", backdrop[0]); data.m_128347_("skyY", backdrop[1]); data.m_128347_("skyZ", backdrop[2]); data.m_128347_("skyMinimumY", minimumY); data.m_128350_("skyYaw", yaw);
        double yawRadians = Math.toRadians(entity.m_146908_()); double side = Math.max(.30, entity.m_20205_()*.46); Vec3 look = entity.m_20154_();
        // side is the larger of .30 and .46 times m_20205_. The launch point moves that far across
        // the yaw direction, up by .75 of m_20206_, and .14 along the look vector.
        data.m_128347_("launchX", entity.m_20185_()-Math.cos(yawRadians)*side+look.f_82479_*.14); data.m_128347_("launchY", entity.m_20186_()+entity.m_20206_()*.75+look.f_82480_*.14); data.m_128347_("launchZ", entity.m_20189_()-Math.sin(yawRadians)*side+look.f_82481_*.14);
        GalaxyNetwork.send(projectile, 1, now, power);
    }

    /**
     * Phase 0 computes the sky tags live from the charge and writes nothing when there is none;
     * other phases copy the values that mark stored on the projectile.
     */
    static void skyData(Entity entity, int phase, CompoundTag data) {
        if (phase == 0) { Charge charge = CHARGES.get(entity); if (charge == null) return; double[] backdrop = GalaxyMotion.backdrop(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity.m_20206_(), charge.yaw, charge.minimumY); data.m_128347_("skyX", backdrop[0]); data.m_128347_("skyY", backdrop[1]); data.m_128347_("skyZ", backdrop[2]); data.m_128347_("skyMinimumY", charge.minimumY); data.m_128350_("skyYaw", charge.yaw); }
        else { CompoundTag source = entity.getPersistentData(); for (String key : new String[]{"skyX","skyY","skyZ","skyMinimumY"}) data.m_128347_(key, source.m_128459_(key)); data.m_128350_("skyYaw", source.m_128457_("skyYaw")); }
    }

    private static BlockHitResult clip(Entity entity, Vec3 from, Vec3 to) {
        // If the level check fails for the box spanned by the two points, a result located at to
        // is returned without tracing.
        if (!entity.m_9236_().m_46832_(BlockPos.m_274561_(Math.min(from.f_82479_,to.f_82479_),Math.min(from.f_82480_,to.f_82480_),Math.min(from.f_82481_,to.f_82481_)), BlockPos.m_274561_(Math.max(from.f_82479_,to.f_82479_),Math.max(from.f_82480_,to.f_82480_),Math.max(from.f_82481_,to.f_82481_)))) return BlockHitResult.m_82426_(to, Direction.UP, BlockPos.m_274446_(to));
        return entity.m_9236_().m_45547_(new ClipContext(from,to,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,entity));
    }

    public static boolean travel(Entity entity) {
        // On the client, the answer comes from GalaxyClient.travelling instead.
        if (entity == null) return false; if (entity.m_9236_().f_46443_) return Boolean.TRUE.equals(DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> () -> GalaxyClient.travelling(entity)));
        CompoundTag data = entity.getPersistentData(); if (!data.m_128471_(MARK) || data.m_128451_(PHASE) != 1) return false; long now = entity.m_9236_().m_46467_();
        // Once more than 80 has passed since START, phase -2 is sent, m_146870_ is called on the
        // entity, and true is returned.
        if (now - data.m_128454_(START) > 80) { GalaxyNetwork.send(entity, -2, now, data.m_128457_(POWER)); entity.m_146870_(); return true; }
        Vec3 projectile = entity.m_20182_();
        // This block runs on the first call only. It snaps the projectile back to its launch point
        // and picks a ground target once, then sets NewEraGalaxyGround177 so later calls skip it.
        if (!data.m_128471_("NewEraGalaxyGround177")) {
            Vec3 launch = new Vec3(data.m_128459_("launchX"), data.m_128459_("launchY"), data.m_128459_("launchZ")); entity.m_6021_(launch.f_82479_, launch.f_82480_, launch.f_82481_); projectile = launch;
            // The owner found by numeric id is kept only if its UUID matches the stored one, which
            // guards against a different entity holding that id.
            Entity owner = entity.m_9236_().m_6815_(data.m_128451_(OWNER_ID)); if (owner != null && !owner.m_20148_().toString().equals(data.m_128461_(OWNER_UUID))) owner = null;
            Entity target = owner instanceof Mob mob ? mob.m_5448_() : null; Vec3 look = owner == null ? new Vec3(0, -1, 0) : owner.m_20154_();
            // The default aim is 96 along GalaxyMotion.downward of the owner's look, or of
            // (0,-1,0) when there is no owner.
            double[] heat = GalaxyMotion.downward(look.f_82479_, look.f_82480_, look.f_82481_); Vec3 horizon = projectile.m_82549_(new Vec3(heat[0] * 96, heat[1] * 96, heat[2] * 96)); boolean found = false;
            // A mob target that passes m_6084_ and has m_20280_ under 6400 replaces the aim with
            // the block hit by tracing 96 straight down from .4 above it.
            if (target != null && target.m_6084_() && target.m_20280_(entity) < 6400) { Vec3 from = new Vec3(target.m_20185_(), target.m_20186_() + .4D, target.m_20189_()); BlockHitResult targetGround = clip(entity, from, from.m_82520_(0, -96, 0)); if (targetGround.m_6662_() == HitResult.Type.BLOCK) { horizon = targetGround.m_82450_(); found = true; } }
            // found records whether either trace hit a block, and where falls back to horizon when
            // this trace misses.
            BlockHitResult ground = clip(entity, projectile, horizon); found |= ground.m_6662_() == HitResult.Type.BLOCK; Vec3 where = ground.m_6662_() == HitResult.Type.BLOCK ? ground.m_82450_() : horizon;
            data.m_128347_("groundX", where.f_82479_); data.m_128347_("groundY", where.f_82480_); data.m_128347_("groundZ", where.f_82481_); data.m_128379_("groundFound", found); data.m_128379_("NewEraGalaxyGround177", true); entity.m_20242_(true); entity.m_20256_(new Vec3(0,0,0));
        }
        // Each call moves at most limit = 3.4 + .18 times power toward the stored ground point.
        // For example, power 5 gives 4.3, so a point 10 away is reached over three calls of 4.3,
        // 4.3 and 1.4 when nothing blocks the way.
        Vec3 ground = new Vec3(data.m_128459_("groundX"), data.m_128459_("groundY"), data.m_128459_("groundZ")), hidden = ground.m_82546_(projectile); double distance = hidden.m_82553_(); double limit = 3.4D + data.m_128457_(POWER) * .18D; Vec3 candidate = distance <= limit ? ground : projectile.m_82549_(hidden.m_82490_(limit / distance));
        // If m_46805_ rejects the block position of this step, the flight ends just as it does on
        // timeout.
        if (!entity.m_9236_().m_46805_(BlockPos.m_274446_(candidate))) { GalaxyNetwork.send(entity, -2, now, data.m_128457_(POWER)); entity.m_146870_(); return true; }
        // The landing counts as a surface when the step hits a block, or when the final step
        // reaches a ground point that an earlier trace had found.
        BlockHitResult block = clip(entity, projectile, candidate); boolean surface = block.m_6662_() == HitResult.Type.BLOCK || (distance <= limit && data.m_128471_("groundFound")); Vec3 impact = block.m_6662_() == HitResult.Type.BLOCK ? block.m_82450_() : candidate;
        entity.m_6021_(impact.f_82479_, impact.f_82480_ + (surface ? .06D : 0), impact.f_82481_); entity.m_20256_(new Vec3(0,0,0));
        // On landing, the impact point lifted by .06 is stored for waveTick, "cnt2" is set to 15,
        // and false is returned.
        if (surface) { data.m_128347_("impactX", impact.f_82479_); data.m_128347_("impactY", impact.f_82480_ + .06D); data.m_128347_("impactZ", impact.f_82481_); data.m_128347_("cnt2", 15); return false; }
        // Reaching a ground point that no trace found ends the flight; any other case returns
        // true, so travel continues.
        if (distance <= limit) { GalaxyNetwork.send(entity, -2, now, data.m_128457_(POWER)); entity.m_146870_(); }
        return true;
    }

    public static void waveTick(Entity entity) {
        if (entity == null || entity.m_9236_().f_46443_) return; CompoundTag data = entity.getPersistentData();
        // This runs once: it needs phase 1 and a positive "cnt1", then moves to phase 2 so later
        // calls return early, and resets START to now.
        if (!data.m_128471_(MARK) || data.m_128451_(PHASE) != 1 || data.m_128459_("cnt1") <= 0) return; long now = entity.m_9236_().m_46467_(); data.m_128405_(PHASE, 2); data.m_128356_(START, now);
        GalaxyNetwork.send(entity, 2, now, data.m_128457_(POWER));
        // The terrain impact needs the owner resolved by id with a matching UUID, and the stored
        // impact point is lowered by .4.
        if (entity.m_9236_() instanceof ServerLevel level && level.m_6815_(data.m_128451_(OWNER_ID)) instanceof LivingEntity owner && owner.m_20148_().toString().equals(data.m_128461_(OWNER_UUID)))
            GalaxyTerrain.impact(level, owner, entity, new Vec3(data.m_128459_("impactX"), data.m_128459_("impactY") - .4D, data.m_128459_("impactZ")));
    }

    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // This drops charges whose entity is null, fails m_6084_, or has gone more than 3 since
        // castTick last touched it, and tells clients phase -1 for each. Removal goes through the
        // iterator to avoid a ConcurrentModificationException.
        for (Iterator<Map.Entry<Entity,Charge>> iterator = CHARGES.entrySet().iterator(); iterator.hasNext();) { Map.Entry<Entity,Charge> entry = iterator.next(); Entity entity = entry.getKey(); Charge charge = entry.getValue(); if (entity == null || !entity.m_6084_() || entity.m_9236_().m_46467_()-charge.touched > 3) { if (entity != null) GalaxyNetwork.send(entity, -1, charge.start, 0); iterator.remove(); } }
    }
    /**
     * A player who starts tracking a marked entity receives its stored phase, or phase 0 if the
     * entity is still charging, so late viewers see the effect.
     */
    @SubscribeEvent public static void track(PlayerEvent.StartTracking event) { if (!(event.getEntity() instanceof ServerPlayer player)) return; Entity entity = event.getTarget(); CompoundTag data = entity.getPersistentData(); if (data.m_128471_(MARK)) GalaxyNetwork.to(player, entity, data.m_128451_(PHASE), data.m_128454_(START), data.m_128457_(POWER)); else { Charge charge = CHARGES.get(entity); if (charge != null) GalaxyNetwork.to(player, entity, 0, charge.start, charge.power); } }
    /**
     * Clears the charges so none carry over into a later server run.
     */
    @SubscribeEvent public static void stopServer(ServerStoppedEvent event) { CHARGES.clear(); }

    /**
     * Registers GalaxyNetwork through enqueueWork during common setup on the mod bus.
     */
    @Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Setup { @SubscribeEvent public static void setup(FMLCommonSetupEvent event){event.enqueueWork(GalaxyNetwork::register);} }
}
