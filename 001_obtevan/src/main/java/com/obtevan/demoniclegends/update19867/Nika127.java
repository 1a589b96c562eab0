/*
 * Runs an automatic "Nika" berserk for players who hold the rubber fruit with Gear five active.
 * begin() records the end time, the move schedule and the player's previous ability selection.
 * Each server tick, tick() checks eligibility and then runs drive() while the form stays locked.
 * drive() picks a target, turns the player to face it, walks toward it, cycles through MOVES and
 * makes melee swings. AUTO is true only around code-driven actions, so manualBlocked() cancels the
 * player's own attacks and interactions but lets those through. clear() and release() put the
 * saved selection back exactly once.
 */
package com.obtevan.demoniclegends.update19867;

import com.obtevan.demoniclegends.combat19538.CombatAim19538;
import com.obtevan.demoniclegends.combat19538.Gear5Player19538;
import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.gear5.GumGumBarrages;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.kraken.KrakenGatling;
import com.obtevan.demoniclegends.update19868.NikaLifecycle128;
import com.obtevan.demoniclegends.update19870.NikaAccess130;
import com.obtevan.demoniclegends.update19871.NikaVitals135;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.KeyStartTechniqueOnKeyPressedProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Nika127 {
    /**
     * Per-thread flag, always removed in a finally block so a later event on the same thread never
     * sees it left true.
     */
    private static final ThreadLocal<Boolean> AUTO = ThreadLocal.withInitial(() -> false);
    /**
     * Technique numbers cycled in order, one every 60 ticks.
     */
    private static final int[] MOVES = {21, 22, 23, 24, 26, 29, 30};

    public static boolean manualBlocked(Entity entity) {
        return FormState127.locked(entity) && !AUTO.get();
    }

    private static void face(ServerPlayer player, LivingEntity target) {
        Vec3 delta = target.m_20191_().m_82399_().m_82546_(player.m_146892_());
        // Yaw is atan2(-dx, dz) in degrees and pitch is minus the angle above the horizontal
        // plane. The aim is at the centre of the target's bounding box, measured from the player's
        // eye position.
        float yaw = (float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_));
        float pitch = (float) -Math.toDegrees(Math.atan2(delta.f_82480_, Math.hypot(delta.f_82479_, delta.f_82481_)));
        player.m_146922_(yaw);
        player.m_146926_(pitch);
        player.m_5616_(yaw);
        player.m_5618_(yaw);
        // The position and rotation go through the player's connection only every fourth tick; the
        // server-side rotation is set every tick.
        if (player.f_19797_ % 4 == 0) player.f_8906_.m_9774_(player.m_20185_(), player.m_20186_(), player.m_20189_(), yaw, pitch);
    }

    private static LivingEntity target(ServerPlayer player) {
        CompoundTag d = player.getPersistentData();
        Entity saved = d.m_128403_("NikaTarget127") ? player.m_284548_().m_8791_(d.m_128342_("NikaTarget127")) : null;
        // Keeps the saved target while it is still a valid victim within 96 blocks (96² = 9216).
        if (saved instanceof LivingEntity living && FormState127.victim(player, living) && player.m_20280_(living) <= 9216.0) return living;
        // After the first scan, rescans happen only on ticks divisible by 10. On other ticks with
        // no valid saved target it returns null.
        if (player.f_19797_ % 10 != 0 && d.m_128471_("NikaTargetScan127")) return null;
        d.m_128379_("NikaTargetScan127", true);

        List<LivingEntity> found = new ArrayList<>();
        // Collects up to 64 valid victims in the player's box grown by 80 blocks, then keeps the
        // closest by squared distance.
        player.m_284548_().m_260826_(EntityTypeTest.m_156916_(LivingEntity.class), player.m_20191_().m_82400_(80.0), candidate -> FormState127.victim(player, candidate), found, 64);
        LivingEntity nearest = found.stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
        if (nearest != null) d.m_128362_("NikaTarget127", nearest.m_20148_()); else d.m_128473_("NikaTarget127");
        return nearest;
    }

    public static void begin(ServerPlayer player) {
        CompoundTag d = player.getPersistentData();
        long now = player.m_9236_().m_46467_();
        d.m_128379_("NikaActive127", true);
        // 1200 ticks is the 60 seconds named in the message, at 20 ticks per second. The first
        // move comes 20 ticks after entry.
        d.m_128356_("NikaBerserkUntil127", now + 1200L);
        d.m_128356_("NikaNextMove127", now + 20L);
        d.m_128405_("NikaMove127", 0);
        d.m_128379_("NikaAutoReleased127", false);

        MinepieceModVariables.PlayerVariables v = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (v != null) {
            d.m_128379_("NikaPreviousMode127", v.UseDevilAbilities);
            d.m_128347_("NikaPreviousSelect127", v.PlayerSelectNumber);
            v.UseDevilAbilities = true;
            v.syncPlayerVariables(player);
        }
        MobEffectInstance gear = player.m_21124_(MinepieceModMobEffects.GEAR.get());
        // A Gear effect with 0 to 1200 ticks left is extended to 1201 at the same level, so it
        // outlasts the berserk window.
        if (gear != null && gear.m_19557_() >= 0 && gear.m_19557_() < 1201) {
            player.m_7292_(new MobEffectInstance(MinepieceModMobEffects.GEAR.get(), 1201, gear.m_19564_(), false, false));
        }
        FormState127.marker(player, FormState127.NIKA, true);
        FormState127.marker(player, FormState127.BERSERK, true);
        NikaVitals135.begin(player);
        player.m_5661_(Component.m_237113_("Nika awakened \u2014 your body will act on its own for 60 seconds."), true);
    }

    private static void release(ServerPlayer player) {
        CompoundTag d = player.getPersistentData();
        // Guard so the saved mode and selection are restored only once per activation.
        if (d.m_128471_("NikaAutoReleased127")) return;
        d.m_128379_("NikaAutoReleased127", true);
        FormState127.marker(player, FormState127.BERSERK, false);
        d.m_128379_("PRESS_Z", false);
        d.m_128473_("NikaTarget127");
        MinepieceModVariables.PlayerVariables v = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (v == null) return;
        v.UseDevilAbilities = d.m_128471_("NikaPreviousMode127");
        v.PlayerSelectNumber = d.m_128459_("NikaPreviousSelect127");
        AUTO.set(true);
        // Runs the selection with AUTO set, so manualBlocked() reports false while the code itself
        // reselects.
        try { GumGumBarrages.select(player, v.PlayerDevilFruit, v.PlayerSelectNumber); }
        finally { AUTO.remove(); }
        v.syncPlayerVariables(player);
    }

    public static void clear(ServerPlayer player) {
        CompoundTag d = player.getPersistentData();
        // Release and the finish calls run only for an active form. The markers and vitals are
        // cleared either way.
        if (d.m_128471_("NikaActive127")) {
            release(player);
            Gear5Player19538.finish(player);
            GumGumBarrages.finish(player);
        }
        d.m_128379_("NikaActive127", false);
        d.m_128473_("NikaBerserkUntil127");
        NikaVitals135.clear(player);
        FormState127.marker(player, FormState127.NIKA, false);
        FormState127.marker(player, FormState127.BERSERK, false);
    }

    private static void drive(ServerPlayer player) {
        CompoundTag d = player.getPersistentData();
        long now = player.m_9236_().m_46467_();
        LivingEntity target = target(player);
        if (target == null) { d.m_128379_("PRESS_Z", false); return; }
        face(player, target);
        // PRESS_Z is held until the current move's hold time runs out.
        d.m_128379_("PRESS_Z", now < d.m_128454_("NikaHoldUntil127"));
        if (player.m_21023_(MinepieceModMobEffects.STUN.get()) || SeaWeakness.blocked(player)
                || IcePrison.frozen(player) || Gear5Player19538.running(player)
                || KrakenGatling.running(player) || ExpansionCombat.running(player)) return;

        Vec3 flat = target.m_20182_().m_82546_(player.m_20182_()).m_82542_(1, 0, 1);
        // The range is the target width plus 4, clamped to 6..12. A width of 1.4 gives 6; a width
        // of 10 gives 12.
        double range = Math.max(6.0F, Math.min(12.0F, target.m_20205_() + 4.0F));
        if (flat.m_82556_() > range * range) {
            // Outside range, steps 0.52 blocks along the flat direction toward the target at speed
            // 0.55.
            CombatAim19538.travel(player, player.m_20182_().m_82549_(flat.m_82541_().m_82490_(0.52)), 0.55);
        }

        if (now >= d.m_128454_("NikaNextMove127")) {
            int sequence = d.m_128451_("NikaMove127");
            int move = MOVES[Math.floorMod(sequence, MOVES.length)];
            d.m_128405_("NikaMove127", sequence + 1);
            d.m_128356_("NikaNextMove127", now + 60L);
            // Move 23 holds for 120 ticks, 29 for 30, and all others for 12.
            d.m_128356_("NikaHoldUntil127", now + (move == 23 ? 120L : move == 29 ? 30L : 12L));
            d.m_128379_("PRESS_Z", true);
            MinepieceModVariables.PlayerVariables v = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
            if (v != null) {
                GumGumBarrages.select(player, v.PlayerDevilFruit, move);
                KeyStartTechniqueOnKeyPressedProcedure.execute(player);
            }
        }
        // Melee uses full 3D distance against the same range and swings at most once every 12
        // ticks.
        if (player.m_20280_(target) < range * range && now >= d.m_128454_("NikaNextMelee127")) {
            d.m_128356_("NikaNextMelee127", now + 12L);
            player.m_6674_(InteractionHand.MAIN_HAND);
            player.m_5706_(target);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        CompoundTag d = player.getPersistentData();
        // Death, or losing the fruit or Gear five, ends an active or marked form at once.
        if (!player.m_6084_() || !GumGumBarrages.fruit(player) || !StandaloneGears.five(player)) {
            if (d.m_128471_("NikaActive127") || FormState127.nika(player)) clear(player);
            return;
        }
        if (FormPolicy127.enter(true, true, d.m_128471_("NikaActive127"), player.m_21223_(), player.m_21233_())
                && NikaAccess130.eligible(player)) begin(player);
        if (!d.m_128471_("NikaActive127")) return;
        FormState127.marker(player, FormState127.NIKA, true);
        // Once the lock ends, the form is handed to expire and no auto-driving happens this tick.
        if (!FormState127.locked(player)) {
            NikaLifecycle128.expire(player);
            return;
        }
        FormState127.marker(player, FormState127.BERSERK, true);
        AUTO.set(true);
        try { drive(player); } finally { AUTO.remove(); }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(AttackEntityEvent event) { if (manualBlocked(event.getEntity())) event.setCanceled(true); }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void interact(PlayerInteractEvent event) { if (event.isCancelable() && manualBlocked(event.getEntity())) event.setCanceled(true); }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) { if (event.getEntity() instanceof ServerPlayer player) clear(player); }

    /**
     * Also drops PRESS_Z even when no form was active.
     */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { if (event.getEntity() instanceof ServerPlayer player) { clear(player); player.getPersistentData().m_128379_("PRESS_Z", false); } }
}
