/*
 * Runs the Omen Culverin attack for an ImuEntity in three stages. start stores a charge end time
 * and sets ACTION 9. charge is polled until that time has passed and then spawns an
 * OmenCulverinEntity. tick moves each projectile on the server along six waypoints that are
 * rebuilt every tick toward the target. FLIGHTS ties each projectile to its caster, target and
 * damage. A projectile is discarded when its flight becomes invalid, when it hits, or at age 24.
 * Clients only advance the age counter and receive the curve every other tick.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/** Omen Culverin: a charged projectile that follows a weaving path to the caster's target and explodes on impact. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class OmenCulverin {
    /**
     * The damage is fixed at spawn as 70 times the caster's damageScale.
     */
    private record Flight(ImuEntity caster, LivingEntity target, float damage) {}
    /**
     * Weak keys plus the unload handler keep finished projectiles from staying in the map; a
     * projectile with no entry is discarded on its next server tick.
     */
    private static final Map<OmenCulverinEntity, Flight> FLIGHTS = new WeakHashMap<>();
    /**
     * This key holds the absolute game time at which the charge ends, and its presence alone means
     * a charge is running.
     */
    private static final String CHARGE = "OmenCulverinChargeUntil";

    public static boolean charging(ImuEntity caster) { return caster.getPersistentData().m_128441_(CHARGE); }

    /**
     * Returns false with no side effects when any guard fails. The 25600 limit is 160 squared, the
     * same squared form as the 180 * 180 check in tick.
     */
    public static boolean start(ImuEntity caster) {
        LivingEntity target = caster.m_5448_();
        if (caster.m_9236_().f_46443_ || caster.action() != 0 || charging(caster)
                || MinePieceCombat.skillActive(caster) || target == null || !target.m_6084_()
                || caster.m_20280_(target) > 25600.0
                || LegendDamage.ally(owner(caster), target)) return false;
        // Started at time 1000, this stores 1016, so charge keeps returning early until the clock
        // reaches 1016.
        caster.getPersistentData().m_128356_(CHARGE, caster.m_9236_().m_46467_() + 16L);
        FormSnapshot.set(caster, "ACTION", 9);
        FormSnapshot.set(caster, "ACTION_START", caster.f_19797_);
        return true;
    }

    /** Damage and alliance checks use the avatar's owner when there is one. */
    private static LivingEntity owner(ImuEntity caster) {
        return caster.avatarOwner() != null ? caster.avatarOwner() : caster;
    }

    /**
     * Returns true whenever a charge existed, whether it is still waiting, was cancelled or has
     * fired.
     */
    public static boolean charge(ImuEntity caster) {
        if (!charging(caster)) return false;
        if (SeaWeakness.blocked(caster) || !caster.m_6084_()) {
            caster.getPersistentData().m_128473_(CHARGE); FormSnapshot.set(caster, "ACTION", 0); return true;
        }
        if (caster.m_9236_().m_46467_() < caster.getPersistentData().m_128454_(CHARGE)) return true;
        LivingEntity target = caster.m_5448_();
        // The key is cleared before the target is rechecked, so a target that has become invalid
        // ends the charge without spawning anything.
        caster.getPersistentData().m_128473_(CHARGE);
        if (target != null && target.m_6084_() && !LegendDamage.ally(owner(caster), target)
                && caster.m_20280_(target) <= 25600.0) {
            OmenCulverinEntity c = OmenRegistry.CULVERIN.get()
                    .m_20615_(caster.m_9236_());
            // When no entity is created, nothing spawns, but the action is still reset below.
            if (c != null) {
                // The owner must be set before path, because path reads getOwner for its start
                // point.
                c.setOwner(owner(caster));
                FLIGHTS.put(c, new Flight(caster, target, 70.0F * caster.damageScale()));
                // path runs before the spawn so the projectile enters the world already at the
                // first waypoint.
                path(c, target); caster.m_9236_().m_7967_(c);
            }
        }
        FormSnapshot.set(caster, "ACTION", 0);
        MinePieceBridge.clearAction(caster);
        return true;
    }

    /** Lays six waypoints from the owner's eyes toward the target's predicted position, weaving sideways and up and down. */
    private static void path(OmenCulverinEntity c, LivingEntity target) {
        // The start point is 0.85 along the owner's m_20154_ vector from m_146892_.
        Entity owner = c.getOwner(); Vec3 start = owner.m_146892_().m_82549_(owner.m_20154_().m_82490_(0.85));
        Vec3 raw = target.m_20191_().m_82399_().m_82549_(target.m_20184_().m_82490_(1.5)).m_82546_(start);
        Vec3 z = raw.m_82541_(); Vec3 x = z.m_82537_(new Vec3(0, 1, 0)).m_82541_();
        // When raw points straight up or down, the cross product with up is near zero, so x falls
        // back to (1,0,0).
        if (x.m_82556_() < 0.001) x = new Vec3(1, 0, 0); Vec3 y = x.m_82537_(z).m_82541_();
        // At 20 blocks the weave amplitude is 3.2; it reaches the 6.5 cap from about 40.6 blocks.
        double w = Math.min(6.5, raw.m_82553_() * 0.16);
        double[] f = {0, 1.0, -0.6923076923076923, 1.0, -0.5384615384615384, 0};
        // f scales the vertical weave by w, while s is a fixed sideways offset. The last entries
        // add nothing sideways or vertically, so the final waypoint is the predicted point itself.
        double[] s = {-0.58, -0.80, 0.80, -0.60, 0.60, 0.0};
        List<Vec3> waypoints = c.getWaypoints(); waypoints.clear();
        for (int i = 0; i < 6; i++) {
            // Waypoint i lies i/5 of the way along raw; for example, waypoint 1 is start + 0.2·raw
            // + w·y − 0.80·x.
            waypoints.add(start.m_82549_(raw.m_82490_(i / 5.0)).m_82549_(y.m_82490_(f[i] * w)).m_82549_(x.m_82490_(s[i])));
        }
        // Because tick calls path every tick, this also moves the entity back to waypoint 0 on
        // each call.
        c.m_146884_(waypoints.get(0));
    }

    private static Vec3 head(OmenCulverinEntity c, int age) {
        // At age 7, u is 3.5 and i is 3, giving the midpoint of waypoints 3 and 4. From age 10 on,
        // the head rests on waypoint 5.
        double u = Math.min(5.0, age / 2.0); int i = Math.min(4, (int) u);
        List<Vec3> waypoints = c.getWaypoints();
        return waypoints.get(i).m_82549_(waypoints.get(i + 1).m_82546_(waypoints.get(i)).m_82490_(u - i));
    }

    public static void tick(OmenCulverinEntity c) {
        if (c.m_9236_().f_46443_) { c.setOmenTicks(c.getTicksAlive() + 1); return; }
        Flight flight = FLIGHTS.get(c); Entity owner = c.getOwner();
        if (flight == null || owner == null || !owner.m_6084_() || !flight.target.m_6084_()
                || owner.m_9236_() != flight.target.m_9236_()
                || owner.m_20280_(flight.target) > 180.0 * 180.0
                || (owner instanceof ServerPlayer p && FruitAbility.avatar(p) != flight.caster)
                || IcePrison.frozen(owner)) { FLIGHTS.remove(c); c.m_146870_(); return; }
        // before is read from the old curve and now from the rebuilt one, so the swept segment
        // joins the two when the target moves.
        int age = c.getTicksAlive(); Vec3 before = head(c, age);
        path(c, flight.target);
        Vec3 now = head(c, age + 1);
        // The box spans the swept segment plus 2.5 and only serves as the search area for the
        // query below.
        c.m_20011_(new AABB(before, now).m_82400_(2.5));
        for (LivingEntity hit : c.m_9236_().m_6443_(LivingEntity.class, c.m_20191_(), e -> e != owner
                && e != flight.caster && e.m_6084_() && !LegendDamage.ally((LivingEntity) owner, e))) {
            // Only the first match counts: it hits when the segment crosses its box grown by 1.2
            // or ends inside it.
            if (hit.m_20191_().m_82400_(1.2).m_82371_(before, now).isPresent() || hit.m_20191_().m_82400_(1.2).m_82390_(now)) {
                impact(c, flight, hit, now); return;
            }
        }
        c.setOmenTicks(age + 1);
        // Even ages send 18 doubles, the xyz of the six waypoints, tagged with age + 1.
        if ((age & 1) == 0) {
            double[] curve = new double[18];
            for (int i = 0; i < 6; i++) { Vec3 w = c.getWaypoints().get(i); curve[i*3] = w.f_82479_; curve[i*3+1] = w.f_82480_; curve[i*3+2] = w.f_82481_; }
            UpgradeNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> c),
                new UpgradeNetwork.Culverin(c.m_19879_(), age + 1, curve));
        }
        // After reaching the last waypoint at age 10, the head stays there until this discard at
        // age 24.
        if (age >= 24) { FLIGHTS.remove(c); c.m_146870_(); }
    }

    private static void impact(OmenCulverinEntity c, Flight flight, LivingEntity first, Vec3 at) {
        LivingEntity owner = (LivingEntity) c.getOwner();
        // With damage 70, the first target takes 70 and every other non-allied living entity
        // within 5 takes 31.5.
        LegendDamage.hit(first, c, owner, flight.damage);
        for (LivingEntity other : c.m_9236_().m_6443_(LivingEntity.class, new AABB(at, at).m_82400_(5.0),
                e -> e != first && e != owner && e != flight.caster && e.m_6084_() && !LegendDamage.ally(owner, e)))
            LegendDamage.hit(other, c, owner, flight.damage * 0.45F);
        ImpactExplosion.detonate((ServerLevel) c.m_9236_(), c, c.m_9236_().m_269111_().m_269525_(c, owner), at, 3.5F, 6.0F, true, false);
        FLIGHTS.remove(c); c.m_146870_();
    }

    @SubscribeEvent public static void unload(LevelEvent.Unload e) {
        // Drops the entries of every projectile in the unloading level, so none of them carry over
        // to a later load.
        FLIGHTS.entrySet().removeIf(entry -> entry.getKey().m_9236_() == e.getLevel());
    }
}
