/*
 * Runs a charged projectile attack for ImuEntity. start stores a deadline 16 game ticks ahead in
 * persistent data and sets action 9. Each charge call then waits for the deadline, fires an
 * OmenCulverinEntity and records its caster, target and damage in FLIGHTS. tick, on the server,
 * re-aims a six-waypoint curved path every tick, sweeps hits along the moved segment, sends the
 * waypoints to tracking clients every other tick, and removes the bullet at tick 24. impact deals
 * full damage to the struck entity, deals 45% to others nearby, and then explodes.
 */
package com.obtevan.demoniclegends.culverin;

import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.ImpactExplosion;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.demoniclegends.upgrade.UpgradeNetwork;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class OmenCulverin {
    /**
     * Flight data lives only in server memory; a bullet with no entry, for example after a reload,
     * is discarded on its next tick. Weak keys plus explicit removals keep entries from outliving
     * bullets.
     */
    private static final Map<OmenCulverinEntity, Flight> FLIGHTS = new WeakHashMap<>();
    /**
     * Holds the game time when charging ends; the key's presence alone means charging.
     */
    private static final String CHARGE = "OmenCulverinChargeUntil";

    public static boolean charging(ImuEntity bird) {
        return bird.getPersistentData().m_128441_(CHARGE);
    }

    public static boolean start(ImuEntity bird) {
        LivingEntity t = bird.m_5448_();
        // Distance is compared squared, so 160 blocks becomes 25600.
        if (bird.m_9236_().f_46443_ || bird.action() != 0 || charging(bird) || MinePieceCombat.skillActive(bird) ||
                t == null || !t.m_6084_() || bird.m_20280_(t) > 160.0 * 160.0 || LegendDamage.ally(owner(bird), t)) return false;
        bird.getPersistentData().m_128356_(CHARGE, bird.m_9236_().m_46467_() + 16);
        FormSnapshot.set(bird, "ACTION", 9);
        FormSnapshot.set(bird, "ACTION_START", bird.f_19797_);
        return true;
    }

    /**
     * Ally checks and bullet ownership use avatarOwner when set, and the bird otherwise.
     */
    private static net.minecraft.world.entity.LivingEntity owner(ImuEntity bird) {
        return bird.avatarOwner() != null ? bird.avatarOwner() : bird;
    }

    public static boolean charge(ImuEntity bird) {
        if (!charging(bird)) return false;
        // An abort still returns true, because the charge call was handled even though nothing
        // fires.
        if (SeaWeakness.blocked(bird) || !bird.m_6084_()) {
            bird.getPersistentData().m_128473_(CHARGE);
            FormSnapshot.set(bird, "ACTION", 0);
            return true;
        }
        // Before the deadline, each call returns true and leaves the tag in place.
        if (bird.m_9236_().m_46467_() < bird.getPersistentData().m_128454_(CHARGE)) return true;
        LivingEntity t = bird.m_5448_();
        bird.getPersistentData().m_128473_(CHARGE);
        // The target is checked again because it may have died, moved away or changed side during
        // the 16 ticks; when this fails, the action is still reset below.
        if (t != null && t.m_6084_() && !LegendDamage.ally(owner(bird), t) && bird.m_20280_(t) <= 160.0 * 160.0) {
            OmenCulverinEntity c = OmenRegistry.CULVERIN.get().m_20615_(bird.m_9236_());
            if (c != null) {
                c.setOwner(owner(bird));
                // Damage is 70 times damageScale; at scale 2.0 that is 140 direct and 63 splash.
                FLIGHTS.put(c, new Flight(bird, t, 70.0F * bird.damageScale()));
                path(c, t);
                bird.m_9236_().m_7967_(c);
            }
        }
        FormSnapshot.set(bird, "ACTION", 0);
        MinePieceBridge.clearAction(bird);
        return true;
    }

    /**
     * Waypoints are evenly spaced from 0.85 blocks ahead of the owner's eyes to the target's box
     * center, led by 1.5 times its velocity. They are lifted by vertical[i] times arc and shifted
     * sideways by side[i] blocks. The last point has zero offset and lands on the aim point.
     */
    private static void path(OmenCulverinEntity bullet, LivingEntity target) {
        Entity owner = bullet.getOwner();
        Vec3 origin = owner.m_146892_().m_82549_(owner.m_20154_().m_82490_(0.85));
        Vec3 direction = target.m_20191_().m_82399_().m_82549_(target.m_20184_().m_82490_(1.5)).m_82546_(origin);
        Vec3 forward = direction.m_82541_();
        Vec3 right = forward.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        // A nearly vertical shot makes the cross product with up vanish, so the x axis is used
        // instead.
        if (right.m_82556_() < 0.001) right = new Vec3(1, 0, 0);
        Vec3 lift = right.m_82537_(forward).m_82541_();
        // The arc grows with distance but is capped: 20 blocks gives 3.2, and 50 blocks gives 8,
        // clamped to 6.5.
        double arc = Math.min(6.5, direction.m_82553_() * 0.16);
        double[] vertical = {0, 1, -9.0 / 13.0, 1, -7.0 / 13.0, 0};
        double[] side = {-0.58, -0.8, 0.8, -0.6, 0.6, 0};
        List<Vec3> points = bullet.getWaypoints();
        points.clear();
        for (int i = 0; i < 6; i++) {
            points.add(origin.m_82549_(direction.m_82490_(i / 5.0))
                    .m_82549_(lift.m_82490_(vertical[i] * arc)).m_82549_(right.m_82490_(side[i])));
        }
        bullet.m_146884_(points.get(0));
    }

    /**
     * Each segment takes two ticks: tick 7 gives phase 3.5, the midpoint of points 3 and 4. From
     * tick 10, phase is 5 and index is capped at 4, so the result is the last point.
     */
    private static Vec3 head(OmenCulverinEntity bullet, int ticks) {
        double phase = Math.min(5.0, ticks / 2.0);
        int index = Math.min(4, (int) phase);
        List<Vec3> points = bullet.getWaypoints();
        return points.get(index).m_82549_(points.get(index + 1).m_82546_(points.get(index)).m_82490_(phase - index));
    }

    public static void tick(OmenCulverinEntity bullet) {
        // Clients only advance the counter; positions come from the server's waypoint packets.
        if (bullet.m_9236_().f_46443_) { bullet.setOmenTicks(bullet.getTicksAlive() + 1); return; }
        Flight flight = FLIGHTS.get(bullet);
        Entity owner = bullet.getOwner();
        // Any broken link discards the bullet: a lost flight, a dead owner or target, different
        // levels, more than 180 blocks apart, a player whose avatar is no longer the caster, or a
        // frozen owner.
        if (flight == null || owner == null || !owner.m_6084_() || !flight.target.m_6084_() ||
                owner.m_9236_() != flight.target.m_9236_() || owner.m_20280_(flight.target) > 180.0 * 180.0 ||
                owner instanceof ServerPlayer p && FruitAbility.avatar(p) != flight.caster || IcePrison.frozen(owner)) {
            FLIGHTS.remove(bullet); bullet.m_146870_(); return;
        }
        int ticks = bullet.getTicksAlive();
        // from uses the old path and to uses the newly re-aimed path, so the swept segment covers
        // the jump caused by re-aiming.
        Vec3 from = head(bullet, ticks);
        path(bullet, flight.target);
        Vec3 to = head(bullet, ticks + 1);
        bullet.m_20011_(new AABB(from, to).m_82400_(2.5));
        for (LivingEntity candidate : bullet.m_9236_().m_6443_(LivingEntity.class, bullet.m_20191_(), entity ->
                entity != owner && entity != flight.caster && entity.m_6084_() && !LegendDamage.ally((LivingEntity) owner, entity))) {
            // A candidate counts as hit if its box, grown by 1.2, is crossed by the segment or
            // contains the end point; the first such candidate ends the flight.
            if (candidate.m_20191_().m_82400_(1.2).m_82371_(from, to).isEmpty() && !candidate.m_20191_().m_82400_(1.2).m_82390_(to)) continue;
            impact(bullet, flight, candidate, to); return;
        }
        bullet.setOmenTicks(ticks + 1);
        // On even ticks, all six points are packed as 18 doubles (x, y, z each) and sent with the
        // next tick count.
        if ((ticks & 1) == 0) {
            double[] path = new double[18];
            for (int i = 0; i < 6; i++) {
                Vec3 point = bullet.getWaypoints().get(i);
                path[i * 3] = point.f_82479_; path[i * 3 + 1] = point.f_82480_; path[i * 3 + 2] = point.f_82481_;
            }
            UpgradeNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> bullet),
                    new UpgradeNetwork.Culverin(bullet.m_19879_(), ticks + 1, path));
        }
        // Without a hit, the bullet sits at its last waypoint from tick 10 and is removed once the
        // count reaches 24.
        if (ticks >= 24) { FLIGHTS.remove(bullet); bullet.m_146870_(); }
    }

    /**
     * Splash covers a 10-block cube around the impact point and skips the direct victim, owner,
     * caster and allies; the explosion follows, and the bullet is removed last.
     */
    private static void impact(OmenCulverinEntity bullet, Flight flight, LivingEntity direct, Vec3 at) {
        LivingEntity owner = (LivingEntity) bullet.getOwner();
        LegendDamage.hit(direct, bullet, owner, flight.damage);
        for (LivingEntity rider : bullet.m_9236_().m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(5.0), entity ->
                entity != direct && entity != owner && entity != flight.caster && entity.m_6084_() && !LegendDamage.ally(owner, entity))) {
            LegendDamage.hit(rider, bullet, owner, flight.damage * 0.45F);
        }
        ImpactExplosion.detonate((ServerLevel) bullet.m_9236_(), bullet,
                bullet.m_9236_().m_269111_().m_269525_(bullet, owner), at, 3.5F, 6.0F, true, false);
        FLIGHTS.remove(bullet); bullet.m_146870_();
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) { FLIGHTS.entrySet().removeIf(e -> e.getKey().m_9236_() == event.getLevel()); }

    private record Flight(ImuEntity caster, LivingEntity target, float damage) {}
}
