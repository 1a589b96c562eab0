/*
 * Keeps an ImuEntity's per-tick state up to date on the server and lets its Nemesis shockwave
 * carry a player away and bring them back. At class load, reflection opens three private int
 * fields and a static flight data accessor on ImuEntity; if any is missing, class initialisation
 * fails. tick runs first the one-time durability bonus, then covenant tags and regeneration on the
 * owner or the Imu itself, then the flight flag written through FormSnapshot, then the giant
 * Nemesis follow-up, and last NemesisSequence.tick. mount records the owner's position as a home
 * before riding, and returnPlayer later dismounts the player and teleports them back there.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.CombatFixes;
import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.MinePieceClips;
import com.obtevan.neronaimu.NemesisEntity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/** ImuEntity flight, per-tick upkeep and Nemesis passenger helpers. */
public final class ImuCycle {
    /**
     * Fixed id for the durability modifier; the V18ImuDurability tag in tick stops it from being
     * added a second time.
     */
    private static final UUID DEFENCE = UUID.fromString("ff713b5d-2a18-491d-a007-180025000001");
    /**
     * Filled once by the block below. A name missing from it makes get or set dereference null,
     * and that surfaces as IllegalStateException.
     */
    private static final Map<String, Field> reflectedFields = new HashMap<>();
    static {
        try {
            // All three names must exist on ImuEntity, or getDeclaredField throws and ImuCycle
            // cannot be used at all.
            for (String name : List.of("giantTicks", "nextNemesisTick", "nemesisFired")) {
                Field field = ImuEntity.class.getDeclaredField(name);
                field.setAccessible(true);
                reflectedFields.put(name, field);
            }
        } catch (Exception error) {
            throw new ExceptionInInitializerError(error);
        }
    }

    /**
     * A static field, read with get(null) in flight, that holds the accessor for the synced flag.
     */
    private static final Field FLIGHT;
    static {
        try {
            FLIGHT = ImuEntity.class.getDeclaredField("V18_FLIGHT");
            FLIGHT.setAccessible(true);
        } catch (Exception error) {
            throw new ExceptionInInitializerError(error);
        }
    }

    /** Reads the synced flight flag, or the owning player's own flight state. */
    public static boolean flight(ImuEntity imu) {
        // The owning player's own flight takes priority; when it is false, the synced flag on the
        // Imu decides.
        if (imu.avatarOwner() instanceof Player player && playerFlight(player)) return true;
        try {
            // A reflection failure is thrown as IllegalStateException instead of being read as
            // false.
            return (boolean) imu.m_20088_().m_135370_((EntityDataAccessor<Boolean>) FLIGHT.get(null));
        } catch (Exception error) { throw new IllegalStateException(error); }
    }

    public static boolean playerFlight(Player player) {
        // Sea weakness turns flight off before any other test is made.
        if (SeaWeakness.blocked(player)) return false;
        return player.m_150110_().f_35935_
                || (!player.m_20096_() && player.m_21023_(MinePieceBridge.effect("fly_effect"))
                && (player.getPersistentData().m_128471_("PRESS_SPACE_AIR")
                || player.m_21023_(MobEffects.f_19620_)));
    }
    /**
     * Both accessors turn any reflection failure into IllegalStateException.
     */
    private static int get(ImuEntity imu, String name) { try { return reflectedFields.get(name).getInt(imu); } catch (Exception error) { throw new IllegalStateException(error); }}
    private static void set(ImuEntity imu, String name, int value) { try { reflectedFields.get(name).setInt(imu, value); } catch (Exception error) { throw new IllegalStateException(error); }}

    /** Server-side upkeep: durability bonus, covenant, regeneration, flight flag and the giant Nemesis follow-up. */
    public static void tick(ImuEntity imu) {
        // Only runs on the server and only while m_6084_ holds.
        if (imu.m_9236_().f_46443_ || !imu.m_6084_()) return;
        CompoundTag data = imu.getPersistentData();
        // Avatar forms never get the bonus, and the tag limits it to once per entity.
        if (!imu.avatar() && !data.m_128471_("V18ImuDurability")) {
            // Health keeps its fraction of the maximum: 60 of 80 is 0.75, the MULTIPLY_TOTAL 0.25
            // raises the maximum to 100, and health becomes 75.
            float ratio = imu.m_21223_() / imu.m_21233_();
            imu.m_21051_(Attributes.f_22276_).m_22125_(new AttributeModifier(DEFENCE, "Imu durability", 0.25D, AttributeModifier.Operation.MULTIPLY_TOTAL));
            imu.m_21153_(imu.m_21233_() * ratio);
            data.m_128379_("V18ImuDurability", true);
        }
        // When an owner exists, the covenant and regeneration go to the owner, not to the Imu.
        LivingEntity covenantActor = imu.avatarOwner() != null ? imu.avatarOwner() : imu;
        covenantActor.getPersistentData().m_128379_("DomiCovenant", true);
        covenantActor.getPersistentData().m_128405_("ImuCovenantLevel", 4);
        if (!CombatFixes.locked(covenantActor) && !SeaWeakness.blocked(covenantActor)) {
            MobEffectInstance regen = covenantActor.m_21124_(MobEffects.f_19605_);
            // Renewed when regeneration is absent, at any amplifier other than 8 (higher ones
            // included), or has under 100 ticks left.
            if (regen == null || regen.m_19564_() != 8 || regen.m_19557_() < 100) covenantActor.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 8, false, false));
        }
        // A player-owned Imu copies playerFlight; any other Imu goes by its own fly_effect. Sea
        // weakness on the Imu clears the flag either way.
        FormSnapshot.set(imu, "V18_FLIGHT",
                (imu.avatarOwner() instanceof Player player ? playerFlight(player)
                        : imu.m_21023_(MinePieceBridge.effect("fly_effect")))
                && !SeaWeakness.blocked(imu));
        // Action 7 arms the follow-up. Action 8 disarms it and, if giantTicks is running, lifts it
        // to at least 114.
        if (imu.action() == 7) data.m_128379_("V18GiantNemesisPending", true);
        if (imu.action() == 8) { if (get(imu, "giantTicks") > 0) set(imu, "giantTicks", Math.max(114, get(imu, "giantTicks"))); data.m_128379_("V18GiantNemesisPending", false); }
        // Fires only for a non-avatar, idle, giant Imu whose m_5448_ passes isLoki. It extends
        // giantTicks to at least 160 and resets nextNemesisTick before startNemesis. The pending
        // flag stays set here.
        if (!imu.avatar() && imu.action() == 0 && imu.giant() && data.m_128471_("V18GiantNemesisPending") && ImuEntity.isLoki(imu.m_5448_())) {
            set(imu, "giantTicks", Math.max(160, get(imu, "giantTicks"))); set(imu, "nextNemesisTick", 0); imu.startNemesis();
        }
        // Runs after the fields above are changed, so it sees their new values.
        NemesisSequence.tick(imu);
    }

    /**
     * A home is stored only when an owner is the rider. The mount counter on an avatar Imu grows
     * only when riding succeeds.
     */
    public static boolean mount(ImuEntity imu, Entity vehicle, boolean force) {
        LivingEntity actor = imu.avatarOwner() != null ? imu.avatarOwner() : imu;
        if (actor != imu) {
            CompoundTag data = actor.getPersistentData();
            data.m_128347_("NemesisHomeX", actor.m_20185_());
            data.m_128347_("NemesisHomeY", actor.m_20186_());
            data.m_128347_("NemesisHomeZ", actor.m_20189_());
        }
        boolean mounted = actor.m_7998_(vehicle, force);
        if (mounted && imu.avatar()) imu.getPersistentData().m_128405_("PlayerNemesisMounts", imu.getPersistentData().m_128451_("PlayerNemesisMounts") + 1);
        return mounted;
    }

    /**
     * Accepts only the caster or its owner, and only while m_20197_ on the shockwave returns an
     * empty list.
     */
    public static boolean passenger(NemesisEntity shockwave, Entity passenger) {
        ImuEntity caster = shockwave.caster();
        return caster != null && (passenger == caster || passenger == caster.avatarOwner()) && shockwave.m_20197_().isEmpty();
    }

    public static void returnPlayer(NemesisEntity shockwave) {
        ImuEntity caster = shockwave.caster();
        // Acts only for a ServerPlayer owner whose m_20202_ is this shockwave. The home
        // coordinates come from mount.
        if (caster == null || !(caster.avatarOwner() instanceof ServerPlayer actor) || actor.m_20202_() != shockwave) return;
        CompoundTag data = actor.getPersistentData();
        actor.m_8127_();
        // Keeps the player's current rotation values while moving them to the stored home.
        actor.f_8906_.m_9774_(data.m_128459_("NemesisHomeX"), data.m_128459_("NemesisHomeY"), data.m_128459_("NemesisHomeZ"), actor.m_146908_(), actor.m_146909_());
        actor.f_19789_ = 0;
    }

    /** True while the given clip is still the current one and has not yet run its full length. */
    public static boolean repeatClip(ImuEntity imu, String old) {
        // Example: with clip "a" still current and combatTime below its length, the result is
        // true. Once the clip changes, it is false. A null current clip also gives false.
        return old.equals(imu.combatClip()) && imu.combatTime(0.0F) < MinePieceClips.length(old);
    }
}
