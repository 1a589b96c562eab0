/*
 * Runs the server side of a devil-fruit form in which a player or a mob drives a TreeEntity108
 * rig. cast, transform and the attack hook check the fruit, blocking effects and energy. Depending
 * on the slot, they toggle the form through PlayerMorphs, start a native technique, trigger roots
 * or call punch. punch and the mob branch of tickRig both end in begin, which stores an aim point
 * on the tree and starts its swing. tickRig then advances that swing once per tick and calls
 * impact at the mode's impact age. Timing is kept in the tree's ready, lastTick and impacted
 * fields and in per-player persistent cooldown keys, while root handling goes to Forest118.
 */
package com.obtevan.demoniclegends.update19848;

import com.obtevan.demoniclegends.FlameNetwork;
import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.PlayerMorphs;
import com.obtevan.demoniclegends.systems.NativeCooldown;
import com.obtevan.demoniclegends.update19526.CombatHits19526;
import com.obtevan.demoniclegends.update19831.EntityQueries90;
import com.obtevan.demoniclegends.update19858.Forest118;
import com.obtevan.demoniclegends.upgrade.Aim;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;
import com.obtevan.demoniclegends.upgrade.ZoanForms;
import com.obtevan.demoniclegends.wind.WindSpace;
import com.obtevan.neronaimu.MinePieceCombat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.init.MinepieceModItems;
import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.StartTechniqueEntityProcedure;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Forest108 {

    /**
     * Keys are held weakly, so an entity kept here can still be collected once nothing else refers
     * to it; stop empties the map when the server halts.
     */
    private static final Map<LivingEntity, Roots> ROOTS = new WeakHashMap<>();

    /**
     * True only for a Player whose capability reports the MORI_MORI fruit; a non-player or an
     * entity without the capability gives false.
     */
    public static boolean fruit(Entity e) {
        return e instanceof Player
                && e.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                        .map(v -> v.PlayerDevilFruit
                                .m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_MORI_MORI.get()))
                        .orElse(false);
    }

    public static boolean fruitStack(ItemStack s) {
        return s != null && s.m_150930_(MinepieceModItems.ITEM_DEVIL_FRUIT_MORI_MORI.get());
    }

    /**
     * When the level's f_46443_ flag is set, the answer comes from the FruitForms state having
     * KIND 15; otherwise the entity must be a ServerPlayer whose PlayerMorphs avatar is a
     * TreeEntity108.
     */
    public static boolean active(Entity e) {
        if (e.m_9236_().f_46443_) {
            FruitForms.State s = FruitForms.state(e);
            return s != null && s.kind() == ForestRules108.KIND;
        }
        return e instanceof ServerPlayer sp && PlayerMorphs.avatar(sp) instanceof TreeEntity108;
    }

    /**
     * Returns false only for non-holders; holders get true whether or not anything changed, so the
     * input counts as consumed. Calling it while in form leaves the form and resets the selection
     * to slot 0.
     */
    public static boolean transform(Entity e) {
        if (!(e instanceof ServerPlayer p) || !fruit(p)) {
            return false;
        }
        if (active(p)) {
            PlayerMorphs.stop(p);
            FruitAbility.select(p, 0);
            return true;
        }
        if (PlayerMorphs.avatar(p) != null || SeaWeakness.blocked(p) || IcePrison.frozen(p) || !p.m_6084_() || p.m_5833_()
                || blocked(p) || MinePieceCombat.skillActive(p)) {
            return true;
        }
        MinepieceModVariables.PlayerVariables v
                = p.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        // 200 energy is required unless the player passes m_7500_; a NaN or infinite energy value
        // also refuses.
        if (v == null || !p.m_7500_() && (!Double.isFinite(v.PlayerEnergy) || v.PlayerEnergy < 200.0)) {
            return true;
        }
        // Energy is charged only after the morph really produced a tree avatar, so a failed
        // transform costs nothing.
        if (PlayerMorphs.transform(p) && PlayerMorphs.avatar(p) instanceof TreeEntity108) {
            FruitAbility.spend(p, 200.0);
        }
        return true;
    }

    /**
     * A tree without a ZoanForms owner acts as its own body, which lets an unowned tree fight as a
     * mob.
     */
    public static LivingEntity owner(TreeEntity108 e) {
        LivingEntity o = ZoanForms.owner(e);
        return o == null ? e : o;
    }

    public static boolean enemy(LivingEntity source, LivingEntity target) {
        return Forest118.enemy(source, target);
    }

    private static boolean blocked(LivingEntity e) {
        return !e.m_6084_() || SeaWeakness.blocked(e) || IcePrison.frozen(e)
                || e.m_21023_(MinepieceModMobEffects.STUN.get());
    }

    /**
     * Forest118 is asked first. Out of form, slot 0 toggles the form and slots 1 to 4 start
     * techniques 21 to 24 behind one shared 100-tick cooldown. In form, slot 2 leaves the form,
     * slot 1 casts roots, and any other slot throws a heavy punch.
     */
    public static boolean cast(Entity e) {
        if (Forest118.cast(e)) {
            return true;
        }
        if (!(e instanceof ServerPlayer p) || !fruit(p)) {
            return false;
        }
        if (!active(p)) {
            int slot = FruitAbility.selected(p);
            if (slot == 0) {
                transform(p);
            } else if (slot >= 1 && slot <= 4 && !blocked(p) && !MinePieceCombat.skillActive(p)
                    && NativeCooldown.ready(p)) {
                // An absent key reads as 0, so the first cast has no wait.
                long now = p.m_9236_().m_46467_(), ready = p.getPersistentData().m_128454_("ForestNativeReady19848");
                // Example: slot 3 spends its energyCost and starts technique 23; the next cast
                // from any of slots 1 to 4 waits until now + 100.
                if (now >= ready && FruitAbility.spend(p, FruitAbility.energyCost(p, slot))) {
                    StartTechniqueEntityProcedure.execute(p.m_9236_(), p, 0.0, 20 + slot, 8.0);
                    p.getPersistentData().m_128356_("ForestNativeReady19848", now + 100L);
                }
            }
            return true;
        }
        int slot = FruitAbility.selected(p);
        if (slot == 2) {
            PlayerMorphs.stop(p);
            FruitAbility.select(p, 0);
            return true;
        }
        if (slot == 1) {
            long now = p.m_9236_().m_46467_();
            // The cooldown is checked before spending, so no energy is lost while the 100-tick
            // lock runs.
            if (now < p.getPersistentData().m_128454_("ForestSiphonReady19848") || !FruitAbility.spend(p, 80.0)) {
                return true;
            }
            roots(p, true);
            p.getPersistentData().m_128356_("ForestSiphonReady19848", now + 100L);
            return true;
        }
        punch(p, true, null);
        return true;
    }

    /**
     * Needs the tree idle (side 0) and past its ready tick. A heavy punch costs 100 energy up
     * front. The fallback is used only when it counts as an enemy; otherwise Aim picks a target
     * with 40 and 6.
     */
    public static boolean punch(ServerPlayer p, boolean heavy, LivingEntity fallback) {
        if (!(PlayerMorphs.avatar(p) instanceof TreeEntity108 t) || !fruit(p) || blocked(p)) {
            return false;
        }
        if (t.side() != 0 || p.m_9236_().m_46467_() < t.ready) {
            return false;
        }
        if (heavy && !FruitAbility.spend(p, 100.0)) {
            return false;
        }
        LivingEntity target = enemy(p, fallback) ? fallback : Aim.target(p, t, 40.0, 6.0);
        return begin(t, p, target, heavy);
    }

    /**
     * Repeats the gates so that mob-driven calls from tickRig follow the same rules as player
     * punches.
     */
    private static boolean begin(TreeEntity108 tree, LivingEntity body, LivingEntity target, boolean heavy) {
        if (blocked(body) || tree.side() != 0 || body.m_9236_().m_46467_() < tree.ready) {
            return false;
        }
        double yaw = body.m_146908_();
        // The aim origin sits 0.35 of the body's height above its position, capped at 7; a body
        // 2.0 tall gives 0.7.
        Vec3 eyes = body.m_20182_().m_82520_(0.0,
                Math.min(7.0, body.m_20206_() * 0.35), 0.0);
        Vec3 point;
        if (target != null) {
            point = WindSpace.nearest(target.m_20191_(), eyes);
        } else {
            // With no target, the strike lands 12 units along the body's m_20154_ vector from the
            // aim origin.
            point = eyes.m_82549_(body.m_20154_().m_82490_(12.0));
        }
        Vec3 delta = point.m_82546_(body.m_20182_());
        if (!(body instanceof ServerPlayer)) {
            // Players keep their own yaw, while mobs face the point; for example, delta x = -1 and
            // z = 0 gives atan2(1, 0) = 90 degrees.
            yaw = Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_));
        }
        // Points farther than 42 blocks are out of reach.
        if (point.m_82557_(body.m_20182_()) > 1764.0) {
            return false;
        }
        // point and mode must be set here because impact later reads tree.point and tree.mode().
        tree.point = point;
        tree.m_6710_(target);
        tree.begin(heavy ? 1 : 0, (float) yaw);
        return true;
    }

    public static boolean tickRig(Entity e) {
        if (!(e instanceof TreeEntity108 t)) {
            return false;
        }
        if (t.m_9236_().f_46443_) {
            return true;
        }
        long now = t.m_9236_().m_46467_();
        // This guard stops a second call in the same tick from repeating root updates and swing
        // steps.
        if (now == t.lastTick) {
            return true;
        }
        t.lastTick = now;
        LivingEntity body = owner(t);
        // A blocked body ends any swing and clears its roots; otherwise roots get a non-active
        // update each tick.
        if (blocked(body)) {
            t.finish();
            clear(body);
            return true;
        } else {
            roots(body, false);
        }
        if (t.side() == 0) {
            if (body instanceof ServerPlayer) {
                return true;
            }
            LivingEntity target = body instanceof Mob mob ? mob.m_5448_() : t.m_5448_();
            if (!enemy(body, target)) {
                return true;
            }
            // 1444 is 38 squared; beyond that range the mob only re-paths, every 10 of its own
            // ticks, at 1.1.
            if (body.m_20280_(target) > 1444.0) {
                if (body.f_19797_ % 10 == 0 && body instanceof Mob mob) {
                    mob.m_21573_().m_5624_(target, 1.1);
                }
                return true;
            }
            if (now < t.ready) {
                return true;
            }
            // Mobs choose heavy for one 80-tick window in every 240. For example, now 250 gives
            // 250/80 = 3 and 3 % 3 = 0, so heavy; now 170 gives 2, so basic.
            begin(t, body, target, now / 80L % 3L == 0L);
            return true;
        }
        int age = t.age();
        // A swing lasts 22 ticks for basic or 32 for heavy; a negative age also ends it.
        if (age < 0 || age >= ForestRules108.duration(t.mode())) {
            t.finish();
            return true;
        } else {
            t.m_146922_(t.yaw());
            t.f_20883_ = t.yaw();
            // impacted makes the hit fire once, at age 10 for basic or 16 for heavy.
            if (!t.impacted && age >= ForestRules108.impact(t.mode())) {
                t.impacted = true;
                impact(body, t);
            }
            return true;
        }
    }

    private static void impact(LivingEntity body, TreeEntity108 tree) {
        if (!(body.m_9236_() instanceof ServerLevel sl) || tree.point == null) {
            return;
        }
        double radius = ForestRules108.radius(tree.mode());
        int n = 0;
        // The query box is a cube of side 2 × radius. The check below trims its corners, so with
        // radius 6 an entity whose nearest box point is 7 away is skipped, as is one failing
        // body.m_142582_.
        for (LivingEntity e : EntityQueries90.nearby(sl, LivingEntity.class,
                new AABB(tree.point, tree.point).m_82400_(radius), x -> enemy(body, x))) {
            if (n >= 16) {
                break;
            }
            if (WindSpace.nearest(e.m_20191_(), tree.point).m_82557_(tree.point) > radius * radius
                    || !body.m_142582_(e)) {
                continue;
            }
            // Only hits that CombatHits19526 accepts count toward the cap of 16.
            if (!CombatHits19526.hit(body, tree, e, ForestRules108.damage(tree.mode()))) {
                continue;
            }
            n++;
            // Knockback is horizontal away from the point, normalised, scaled to 0.7, plus 0.25
            // upward.
            Vec3 p = e.m_20182_().m_82546_(tree.point).m_82542_(1.0, 0.0, 1.0).m_82541_();
            e.m_20256_(e.m_20184_().m_82549_(p.m_82490_(0.7)).m_82520_(0.0, 0.25, 0.0));
        }
        // Particles and sound play even when nothing was hit.
        sl.m_8767_(ParticleTypes.f_123813_, tree.point.f_82479_, tree.point.f_82480_, tree.point.f_82481_, 16, radius * 0.5, 0.3, radius * 0.5, 0.03);
        body.m_5496_(SoundEvents.f_12317_, 1.4F, 0.65F);
    }

    /**
     * active is true for the siphon cast and false for the per-tick update in tickRig.
     */
    public static void roots(LivingEntity target, boolean active) {
        Forest118.roots(target, active);
    }

    public static void clear(LivingEntity target) {
        Forest118.clear(target);
    }

    public static void stopped(ServerPlayer p) {
        clear(p);
    }

    /**
     * Only trees are published. A state equal to the one already applied sends nothing, so
     * repeated calls with an unchanged form cost no traffic; otherwise the state is applied
     * locally and sent to the player and to everyone tracking them.
     */
    public static void publish(ServerPlayer p, LivingEntity e) {
        if (!(e instanceof TreeEntity108)) {
            return;
        }
        FruitForms.State s = new FruitForms.State(p.m_19879_(), p.m_20148_(), ForestRules108.KIND, e.m_19879_(), ForestRules108.WIDTH, ForestRules108.HEIGHT, 18.0F, 34.0, FormSnapshot.capture(e));
        if (s.equals(FruitForms.state(p))) {
            return;
        }
        FruitForms.apply(p, s);
        FlameNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> p), s);
    }

    /**
     * Highest priority so the normal melee hit is cancelled while in form and replaced by a basic
     * punch, aimed at the struck entity when it is a living enemy.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(AttackEntityEvent e) {
        if (e.getEntity() instanceof ServerPlayer p && active(p)) {
            e.setCanceled(true);
            punch(p, false, e.getTarget() instanceof LivingEntity l ? l : null);
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Loops over a copy of the keys so the loop does not depend on ROOTS staying unchanged
        // while clear runs.
        for (LivingEntity e : new ArrayList<>(ROOTS.keySet())) {
            clear(e);
        }
        ROOTS.clear();
    }

    private Forest108() {
    }

    private static boolean isEnemy(LivingEntity source, LivingEntity target) {
        return enemy(source, target);
    }

    private static Roots newRoots(LivingEntity target) {
        return new Roots();
    }

    /**
     * An entry expires at its own tick: value 100 with now 100 gives true.
     */
    private static boolean isExpired(long now, Map.Entry<UUID, Long> e) {
        return e.getValue() <= now;
    }

    private static boolean isDead(RootEntity108 r) {
        return !r.m_6084_();
    }

    private static final class Roots {

        final List<RootEntity108> live = new ArrayList<>();

        final Map<UUID, Long> next = new HashMap<>();

        long scan;
    }
}
