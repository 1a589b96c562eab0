/*
 * Gives giant entities combat geometry from fixed-size boxes instead of their own bounding boxes,
 * and lands melee contact hits through the external ranged-attack procedure. managed picks out the
 * giants, and bounds, distance, closest and reachable work out box gaps and line of sight from
 * that choice. contact briefly rewrites the source's persistent attack keys and exposes the target
 * in a thread-local that retainBodies and contactTarget read during the call, then restores the
 * keys. On every tick, Harald's three body parts are realigned; on the server, contact hits are
 * also scheduled from stored timestamps.
 */
package com.obtevan.demoniclegends.systems;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.LegendDamage;
import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.upgrade.HaraldScale;
import com.obtevan.demoniclegends.upgrade.NativeHumans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.mcreator.minepiece.procedures.CalculateAttackProcedure;
import net.mcreator.minepiece.procedures.RangeAttackProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Box-based reach, contact hits and body-part alignment for giant entities. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class GiantCombat {
    public static boolean managed(Entity entity) {
        // Managed means any Harald, a Loki-profile legend that is not a dragon, or any entity
        // whose FruitForms state has kind 8.
        return entity instanceof NativeHumans.Harald || entity instanceof LegendEntity legend && (legend.profile() == Profile.LOKI && !legend.dragon()) || FruitForms.state(entity) != null && FruitForms.state(entity).kind() == 8;
    }
    /**
     * Parts resolve to their parent, so measuring against any part measures the whole body.
     */
    public static Entity body(Entity entity) { return entity instanceof PartEntity<?> part ? part.getParent() : entity; }
    public static AABB bounds(Entity raw) {
        Entity entity = body(raw);
        double width, height;
        // Managed entities get a fixed box centered on their x and z position and rising from
        // their feet; for width 6 at x 10 it spans 7 to 13. Managed entities other than Harald,
        // fruit-form kind 8 included, use Loki's size. Unmanaged entities keep their own box.
        if (entity instanceof NativeHumans.Harald) { width = HaraldScale.WIDTH; height = HaraldScale.HEIGHT; }
        else if (!managed(entity)) return entity.m_20191_();
        else { width = Profile.LOKI.width; height = Profile.LOKI.height; }
        return new AABB(entity.m_20185_() - width * .5, entity.m_20186_(), entity.m_20189_() - width * .5, entity.m_20185_() + width * .5, entity.m_20186_() + height, entity.m_20189_() + width * .5);
    }
    public static double distance(Entity a, Entity b) {
        AABB ba = bounds(a), bb = bounds(b);
        // Each axis gap is zero when the boxes overlap on that axis; boxes 0..2 and 5..7 on x give
        // max(0, max(0-7, 5-2)) = 3.
        double dx = Math.max(0, Math.max(ba.f_82288_ - bb.f_82291_, bb.f_82288_ - ba.f_82291_));
        double dy = Math.max(0, Math.max(ba.f_82289_ - bb.f_82292_, bb.f_82289_ - ba.f_82292_));
        double dz = Math.max(0, Math.max(ba.f_82290_ - bb.f_82293_, bb.f_82290_ - ba.f_82293_));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
    public static Vec3 closest(AABB box, Vec3 point) {
        // Clamps each coordinate into the box, which gives the point of the box nearest to the
        // given point.
        return new Vec3(Math.max(box.f_82288_, Math.min(box.f_82291_, point.f_82479_)), Math.max(box.f_82289_, Math.min(box.f_82292_, point.f_82480_)), Math.max(box.f_82290_, Math.min(box.f_82293_, point.f_82481_)));
    }
    public static Vec3 aim(Entity target, Vec3 point) {
        Vec3 best = null; double bestDistance = Double.POSITIVE_INFINITY;
        PartEntity<?>[] parts = target.getParts();
        // Only parts passing m_6084_ compete, and the nearest is chosen by m_82557_; a target
        // without such parts falls back to its fixed bounds.
        if (parts != null) for (PartEntity<?> part : parts) if (part.m_6084_()) {
            Vec3 candidate = closest(part.m_20191_(), point); double d = candidate.m_82557_(point); if (d < bestDistance) { bestDistance = d; best = candidate; }
        }
        return best == null ? closest(bounds(target), point) : best;
    }
    public static boolean reachable(LivingEntity source, LivingEntity target, double range) {
        // Fails fast for a null target, a target failing m_6084_, self-targeting, a different
        // m_9236_ level, allies, or a box gap larger than range.
        if (target == null || !target.m_6084_() || source == target || source.m_9236_() != target.m_9236_() || LegendDamage.ally(source, target) || distance(source, target) > range) return false;
        // The ray runs from the source's own surface to the target's nearest surface point, so
        // blocks inside the giant's large box do not count as obstacles.
        Vec3 origin = bounds(source).m_82399_(), goal = closest(bounds(target), origin), start = closest(bounds(source), goal);
        // Reachable only when a block-collider clip that ignores fluids hits nothing.
        return source.m_9236_().m_45547_(new ClipContext(start, goal, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, source)).m_6662_() == HitResult.Type.MISS;
    }
    /**
     * Holds the target of the contact hit in progress on this thread; only contact sets it, and
     * its finally clause always removes it.
     */
    private static final ThreadLocal<LivingEntity> CONTACT = new ThreadLocal<>();
    public static LivingEntity contactTarget() { return CONTACT.get(); }
    /**
     * For managed sources only, this adds back entities from original that are managed giants or
     * the current contact target, provided they are reachable within the legend's reach, or within
     * 24 for other sources. The LinkedHashSet keeps the order of current and drops duplicates.
     */
    public static List<Entity> retainBodies(Entity source, List<Entity> original, List<Entity> current) {
        if (!managed(source) || !(source instanceof LivingEntity living)) return current;
        Set<Entity> result = new LinkedHashSet<>(current); LivingEntity explicit = CONTACT.get();
        for (Entity entity : original) if (entity instanceof LivingEntity target && (managed(entity) || explicit == entity) && reachable(living, target, source instanceof LegendEntity legend ? legend.reach() : 24.0)) result.add(entity);
        return new ArrayList<>(result);
    }
    public static void contact(Mob source, LivingEntity target) {
        // Runs only on a ServerLevel, when the target is reachable, and while target.f_19802_ is
        // not positive.
        if (!(source.m_9236_() instanceof ServerLevel) || !reachable(source, target, source instanceof LegendEntity legend ? legend.reach() : 24.0) || target.f_19802_ > 0) return;
        CompoundTag data = source.getPersistentData(); Map<String, Tag> saved = new HashMap<>();
        // Snapshots copies of the six keys that the next block overwrites, so the finally clause
        // can put back earlier values or remove keys that were absent.
        for (String key : new String[]{"Damage", "Range", "attack", "effect", "knockback", "projectile_type"}) if (data.m_128441_(key)) saved.put(key, data.m_128423_(key).m_6426_());
        try {
            // A fixed contact attack: Damage 9, Range 12, knockback .25, with effect 5 and
            // projectile_type 1, all stored as doubles, and attack stored as a boolean.
            data.m_128347_("Damage", 9); data.m_128347_("Range", 12); data.m_128379_("attack", true); data.m_128347_("effect", 5); data.m_128347_("knockback", .25); data.m_128347_("projectile_type", 1);
            // Aims at the point of the target's box that lies nearest to the source's center.
            CONTACT.set(target); Vec3 p = closest(bounds(target), bounds(source).m_82399_());
            RangeAttackProcedure.execute(source.m_9236_(), p.f_82479_, p.f_82480_, p.f_82481_, source);
            // The contact counter increases only when execute returns normally.
            data.m_128405_("GiantMeleeContacts188", data.m_128451_("GiantMeleeContacts188") + 1);
        } finally { CONTACT.remove(); for (String key : new String[]{"Damage", "Range", "attack", "effect", "knockback", "projectile_type"}) if (saved.containsKey(key)) data.m_128365_(key, saved.get(key)); else data.m_128473_(key); }
    }
    /** Kid Loki basic melee: triggers the native swing animation and applies one contact hit per swing inside its damage window. */
    public static void loki(LegendEntity kid, LivingEntity target) {
        // Acts only when action() is 0; now is the level's m_46467_ tick count.
        if (target == null || kid.action() != 0) return; CompoundTag data = kid.getPersistentData(); long now = kid.m_9236_().m_46467_();
        // During a swing, its start tick is rebuilt as now minus combatTime(0) times 20, so at
        // tick 1000 with combatTime .5 the stamp is 990. A hit lands inside the .23 to .65 window
        // only when the stored stamp differs, which gives one hit per swing.
        if (kid.combatAnimating()) { long stamp = now - Math.round(kid.combatTime(0) * 20); if (kid.combatTime(0) >= .23F && kid.combatTime(0) < .65F && data.m_128454_("GiantMeleeStamp188") != stamp) { data.m_128356_("GiantMeleeStamp188", stamp); contact(kid, target); } return; }
        if (now < data.m_128454_("LokiVideoBasicReady") || !reachable(kid, target, kid.reach()) || MinePieceBridge.busy(kid)) return;
        // The swing counter alternates the animations, even for sword_to_right and odd for
        // sword_to_left; the 22-tick delay and the counter advance only when
        // MinePieceBridge.attack returns true.
        if (MinePieceBridge.attack(kid)) { if (!kid.combatAnimating()) kid.triggerAnim("procedure", data.m_128451_("LokiCooldownSwings188") % 2 == 0 ? "sword_to_right" : "sword_to_left"); data.m_128356_("LokiVideoBasicReady", now + 22); data.m_128405_("LokiCooldownSwings188", data.m_128451_("LokiCooldownSwings188") + 1); }
    }
    public static void alignHarald(Mob harald) {
        PartEntity<?>[] parts = harald.getParts(); if (parts == null) return; AABB act = bounds(harald); double torso = (act.f_82291_ - act.f_82288_) * .5, height = act.f_82292_ - act.f_82289_, cx = harald.m_20185_(), cy = harald.m_20186_(), cz = harald.m_20189_();
        for (PartEntity<?> raw : parts) if (raw instanceof GiantBodyPart part) {
            // The height bands overlap: lower 0 to .40, middle .36 to .83, top .79 to 1. Radii are
            // .65, 1 and .55 of half the width. For a 6 by 8 box, the middle part spans 2.88 to
            // 6.64 above the feet with radius 3.
            double lower = part.region == 0 ? 0 : part.region == 1 ? .36 : .79; double upper = part.region == 0 ? .40 : part.region == 1 ? .83 : 1.00; double radius = part.region == 2 ? torso * .55 : part.region == 0 ? torso * .65 : torso;
            part.place(new AABB(cx - radius, cy + height * lower, cz - radius, cx + radius, cy + height * upper, cz + radius));
        }
    }
    @SubscribeEvent public static void tick(LivingEvent.LivingTickEvent event) {
        // Alignment runs before the checks below, so the parts follow Harald even when the combat
        // logic is skipped.
        if (!(event.getEntity() instanceof NativeHumans.Harald harald)) return; alignHarald(harald);
        if (harald.m_9236_().f_46443_ || harald.m_21525_() || !harald.m_6084_()) return;
        CompoundTag data = harald.getPersistentData(); long now = harald.m_9236_().m_46467_(); LivingEntity target = harald.m_5448_(); int skill = (int) data.m_128459_("skill"), cnt1 = (int) data.m_128459_("cnt1");
        // Skills 100, 101 and 650 through 658 count as native objective moves.
        boolean objectiveNative = skill == 100 || skill == 101 || (skill >= 650 && skill < 659);
        // During those skills, a cnt1 value from 4 to 12 allows a contact hit at most once every
        // 18 ticks.
        if (target != null && objectiveNative && cnt1 >= 4 && cnt1 <= 12 && now >= data.m_128454_("HaraldNativeContact188")) { data.m_128356_("HaraldNativeContact188", now + 18); contact(harald, target); }
        // A pending hit fires once, because its due time is cleared before contact, even when
        // there is no target.
        long due = data.m_128454_("HaraldMeleeHit188"); if (due > 0 && now >= due) { data.m_128356_("HaraldMeleeHit188", 0); if (target != null) contact(harald, target); }
        if (target == null || now < data.m_128454_("HaraldMeleeReady188") || !reachable(harald, target, 24) || MinePieceBridge.busy(harald)) return;
        // Starts the native attack, blocks new swings for 24 ticks, and schedules the contact hit
        // 6 ticks later; the due check above handles it.
        CalculateAttackProcedure.execute(harald.m_9236_(), harald); data.m_128356_("HaraldMeleeReady188", now + 24); data.m_128356_("HaraldMeleeHit188", now + 6);
    }
    private GiantCombat() {}
}
