/*
 * Keeps, for each server player, the living entity that acts as that player's current form, and
 * drives that entity from the player's tick. transform works as a toggle: it turns a human Imu
 * caster back into the ordinary cast state, ends any other existing form, or builds an Imu,
 * Nidhogg or other form for the player's fruit kind. Each new form is recorded in FORMS and under
 * the persistent "LegendsFruitFormKind" key, and follow then copies the player's state onto it.
 * tick creates the human Imu caster on demand for kind 1 and calls follow before and after ticking
 * the form, because follow may end it. stop removes all related effects and data, and it ignores
 * nested calls for the same player.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.culverin.OmenCulverin;
import com.obtevan.demoniclegends.upgrade.HornedWarrior;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.LokiCooldown;
import com.obtevan.demoniclegends.upgrade.LokiStyle;
import com.obtevan.demoniclegends.upgrade.NidhoggScaling;
import com.obtevan.demoniclegends.upgrade.PlayerTransformGate;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.TransformationEffects;
import com.obtevan.demoniclegends.upgrade.ZoanForms;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.ImuMod;
import com.obtevan.neronaimu.MinePieceCombat;
import com.obtevan.neronaimu.WorldWeaponPool;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;

public final class PlayerMorphs {
    /**
     * Keys are compared by reference. stop is the only place that removes an entry, so every ended
     * form must go through it.
     */
    private static final Map<ServerPlayer, LivingEntity> FORMS = new IdentityHashMap<>();
    /**
     * Holds the players currently inside stop. A second stop for the same player during teardown
     * returns at once instead of running the teardown twice.
     */
    private static final Set<ServerPlayer> STOPPING = Collections.newSetFromMap(new WeakHashMap<>());

    public static Entity avatar(ServerPlayer player) {
        return FORMS.get(player);
    }

    public static boolean humanImu(ServerPlayer player) {
        // Only an Imu form with the ImuHumanCaster161 flag counts. transformReady clears the flag
        // but keeps the form, which turns it into the ordinary Imu cast state.
        return FORMS.get(player) instanceof ImuEntity && player.getPersistentData().m_128471_("ImuHumanCaster161");
    }

    public static ImuEntity prepareHumanImu(ServerPlayer player) {
        // The player must have fruit kind 1 and must pass the same two state checks that transform
        // and follow use.
        if (FruitAbility.kind(player) != 1 || !player.m_6084_() || player.m_5833_()) return null;
        // An existing Imu form is returned whether or not it is the human caster, so repeated
        // ticks never create a second one.
        if (FORMS.get(player) instanceof ImuEntity existing) return existing;
        if (FORMS.get(player) != null) return null;
        // Another form, flame avatar or Loki style blocks the human Imu caster.
        if (FruitForms.state(player) != null || FlameAbility.avatar(player) != null
                || LokiStyle.active(player)) return null;
        ImuEntity imu = ImuMod.IMU.get().m_20615_(player.m_9236_());
        if (imu == null) return null;
        imu.setAvatarOwner(player.m_19879_());
        // The value is derived from the player's id, so it is distinct for each player: id 42
        // gives -1000042.
        imu.m_20234_(-1000000 - player.m_19879_());
        imu.m_21557_(true);
        imu.m_20242_(true);
        imu.f_19794_ = true;
        imu.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_146908_(), player.m_146909_());
        // The form must be registered before follow runs, because follow ignores any form that is
        // not the one stored for its owner.
        FORMS.put(player, imu);
        // follow compares this stored kind with the player's current kind and stops the form when
        // the two differ.
        player.getPersistentData().m_128405_("LegendsFruitFormKind", 1);
        player.getPersistentData().m_128379_("ImuHumanCaster161", true);
        follow(imu);
        FruitForms.update(player, imu);
        return imu;
    }

    public static Entity find(ServerLevel level, UUID uuid) {
        // A linear scan over all forms. A form matches only if it is in the same level object and
        // has the given UUID; null is returned when nothing matches.
        for (LivingEntity form : FORMS.values()) {
            if (form.m_9236_() == level && form.m_20148_().equals(uuid)) return form;
        }
        return null;
    }

    public static boolean transform(Entity caster) {
        if (!(caster instanceof ServerPlayer player)
                || !(FruitAbility.kind(player) != 0 && FruitAbility.kind(player) != 3
                && player.m_6084_() && !player.m_5833_())) return false;
        // Nidhogg transforms run inside the transform gate.
        if (FruitAbility.kind(player) != 2) return transformReady(player);
        // If the gate refuses entry, true is returned even though nothing changed.
        if (!PlayerTransformGate.enter(player)) return true;
        try { return transformReady(player); }
        finally { PlayerTransformGate.leave(player); }
    }

    private static boolean transformReady(ServerPlayer player) {
        if (humanImu(player)) {
            ImuEntity imu = (ImuEntity) FORMS.get(player);
            // An Imu that is in an action, running a skill or charging the culverin cannot be
            // toggled, and the call reports failure.
            if (imu.action() != 0 || MinePieceCombat.skillActive(imu)
                    || OmenCulverin.charging(imu)) return false;
            // Return to the ordinary Imu cast state, but keep the cast's air flight.
            player.getPersistentData().m_128473_("ImuHumanCaster161");
            NativeFruitFlight.start(player);
            follow(imu);
            FruitForms.update(player, imu);
            FruitAbility.select(player, 0);
            return true;
        }
        // Any other existing form is simply ended with a full stop, which restores style and
        // clears the form state.
        if (FORMS.containsKey(player)) {
            stop(player);
            return true;
        }
        if (FruitAbility.kind(player) == 2) {
            // Remember whether Loki style should come back once the Nidhogg form ends.
            NidhoggScaling.capture(player);
            FruitForms.State beastState = FruitForms.state(player);
            // Loki counts as active when the beast state kind is 8 or skill slot 1 holds 1701.
            // stop later writes 1701 back if the slot reads 0 or 6.
            boolean preZeroLoki = beastState != null && beastState.kind() == 8
                    || player.getCapability(net.mcreator.minepiece.network
                            .MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                    .map(vars -> vars.PlayerSkill1 == 1701.0).orElse(false);
            player.getPersistentData().m_128379_("NidhoggReturnLoki158", preZeroLoki);
            LokiCooldown.migratePlayer(player);
        }
        int kind = FruitAbility.kind(player);
        Mob form;
        if (kind == 1) {
            ImuEntity imu = ImuMod.IMU.get().m_20615_(player.m_9236_());
            if (imu == null) return false;
            imu.setAvatarOwner(player.m_19879_());
            form = imu;
        } else if (kind == 2) {
            LegendEntity nidhogg = DemonicLegends.TYPES.get(Profile.NIDHOGG).get().m_20615_(player.m_9236_());
            if (nidhogg == null) return false;
            nidhogg.setAvatarOwner(player.m_19879_());
            NidhoggScaling.initialize(player, nidhogg);
            form = nidhogg;
        } else {
            form = ZoanForms.create(player, kind);
            if (form == null) return false;
        }

        // Loki style is suspended while the Nidhogg form is active.
        if (kind == 2) LokiStyle.suspend(player);
        // The previous form is ended without restoring style. That keeps the NidhoggReturnLoki158
        // flag just set, and the FruitForms state is left for update below to replace. This must
        // come before the kind is written, because stop removes that key.
        stop(player, false, false);
        if (FlameAbility.avatar(player) != null) FlameAbility.stop(player);

        // This uses the same per-player negative value as prepareHumanImu.
        form.m_20234_(-1000000 - player.m_19879_());
        form.m_21557_(true);
        form.m_20242_(true);
        form.f_19794_ = true;
        form.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(),
                player.m_146908_(), player.m_146909_());
        FORMS.put(player, form);
        player.getPersistentData().m_128405_("LegendsFruitFormKind", kind);
        // Flight starts for kinds 1, 2 and 5, the same set follow maintains: Nidhogg, Imu, or
        // stored kind 5.
        if (kind == 1 || kind == 2 || kind == 5) NativeFruitFlight.start(player);
        ZoanForms.started(player, kind);
        follow(form);
        FruitForms.update(player, form);
        FruitAbility.select(player, 0);
        return true;
    }

    public static void stop(ServerPlayer player) {
        stop(player, true, true);
    }

    private static void stop(ServerPlayer player, boolean restoreStyle,
            boolean clearFormState) {
        // add returns false when this player is already being stopped.
        if (!STOPPING.add(player)) return;
        try {
        TransformationEffects.clear(player);
        Possession.end(player);
        HornedWarrior.clear(player);
        // endMovement needs the form, so it runs before the form is removed from the map.
        if (FORMS.get(player) != null) ZoanForms.endMovement(player, FORMS.get(player));
        ZoanForms.stopped(player);
        TemporaryWorldWeapons.clear(player);
        LivingEntity form = FORMS.remove(player);
        if (form != null) form.m_146870_();
        CompoundTag data = player.getPersistentData();
        // A leftover avatar UUID is looked up in every level of the server. Any entity found with
        // it, other than the player, is discarded.
        if (data.m_128403_("LegendsFruitAvatar")) {
            // Discard any leftover avatar entity in every level.
            UUID avatarId = data.m_128342_("LegendsFruitAvatar");
            for (ServerLevel level : player.f_8924_.m_129785_()) {
                var stale = level.m_8791_(avatarId);
                if (stale != null && stale != player) stale.m_146870_();
            }
        }
        if (data.m_128441_("LegendsNativeFlightBefore")) NativeFruitFlight.stop(player);
        data.m_128473_("LegendsFruitAvatar");
        data.m_128473_("LegendsFruitFormKind");
        data.m_128473_("ImuHumanCaster161");
        data.m_128473_("LegendsHadFlight");
        data.m_128473_("LegendsWasFlying");
        // The NidhoggReturnLoki158 flag is read and removed only on this path. A stop(player,
        // false, false) call therefore keeps it.
        if (restoreStyle && player.m_6084_() && !player.m_5833_()) {
            if (data.m_128471_("NidhoggReturnLoki158")) {
                // Put the Loki skill back if the skill slot is still unset or reset.
                player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                        .ifPresent(vars -> {
                            if (vars.PlayerSkill1 == 0.0 || vars.PlayerSkill1 == 6.0) {
                                vars.PlayerSkill1 = 1701.0;
                                vars.syncPlayerVariables(player);
                            }
                        });
            }
            data.m_128473_("NidhoggReturnLoki158");
            // When LokiStyle.restore succeeds, the method returns early and FruitForms.clear is
            // skipped. The finally block still removes the player from STOPPING.
            if (LokiStyle.restore(player)) return;
        }
        if (clearFormState) FruitForms.clear(player);
        } finally {
            STOPPING.remove(player);
        }
    }

    public static void follow(LivingEntity form) {
        // The owner is found through the Imu or Legend owner accessor, or otherwise through
        // ZoanForms.
        Entity owner = form instanceof ImuEntity imu ? imu.avatarOwner()
                : form instanceof LegendEntity nidhogg ? nidhogg.avatarOwner()
                : ZoanForms.owner(form);
        if (!(owner instanceof ServerPlayer player) || FORMS.get(player) != form) {
            return;
        }
        if (Possession.session(player) != null) return;
        // A change of fruit kind ends the form. For example, a stored kind of 2 and a current kind
        // of 4 leads to stop.
        if (!player.m_6084_() || player.m_5833_()
                || FruitAbility.kind(player) != player.getPersistentData().m_128451_("LegendsFruitFormKind")) {
            stop(player);
            return;
        }

        // The form's value is scaled by the player's ratio of current to maximum, so 200 * 10 / 20
        // gives 100. The divisor is raised to at least 1 and the result never drops below 0.01.
        form.m_21153_(Math.max(0.01F, form.m_21233_() * player.m_21223_()
                / Math.max(1.0F, player.m_21233_())));
        form.m_146884_(player.m_20182_());
        form.m_146922_(player.m_146908_());
        form.f_20883_ = player.f_20883_;
        form.f_20884_ = player.f_20884_;
        form.m_5616_(player.f_20885_);
        form.f_20886_ = player.f_20886_;
        // The Nidhogg settings below overwrite the generic rotation copied above.
        if (form instanceof LegendEntity nidhogg && nidhogg.profile() == Profile.NIDHOGG) {
            // The Nidhogg body and head follow the player's yaw directly.
            form.f_20883_ = player.m_146908_();
            form.f_20884_ = player.f_19859_;
            form.m_5616_(player.m_146908_());
            form.f_20886_ = player.f_19859_;
            form.f_19797_ = player.f_19797_;
            form.m_6853_(player.m_20096_());
        }
        form.m_146926_(player.m_146909_());
        form.m_20256_(Vec3.f_82478_);
        form.f_19789_ = 0.0F;
        form.m_6858_(player.m_20142_());
        if (form instanceof ImuEntity imu) {
            imu.setPlayerBlocking(MinePieceCombat.guarding(player)
                    || player.m_21254_() || player.m_6144_());
            if (MinePieceCombat.perfectGuard(player) && !imu.swordGuard()) {
                imu.confirmPlayerPerfectGuard();
            }
            // Held items and the weapon index are copied only while the Imu is idle, so an action
            // in progress keeps the items it started with.
            if (imu.action() == 0) {
                imu.m_8061_(EquipmentSlot.MAINHAND, player.m_21205_().m_41777_());
                imu.m_8061_(EquipmentSlot.OFFHAND, player.m_21206_().m_41777_());
                FormSnapshot.set(imu, "WEAPON", WorldWeaponPool.index(player.m_21205_()));
            }
        }
        // Flight is kept up for Nidhogg, Imu and kind-5 forms. The exceptions are the human caster
        // and a frozen player.
        if (!humanImu(player) && !IcePrison.frozen(player)
                && (form instanceof LegendEntity legend && legend.profile() == Profile.NIDHOGG
                || form instanceof ImuEntity
                || player.getPersistentData().m_128451_("LegendsFruitFormKind") == 5)) {
            NativeFruitFlight.maintain(player);
        }
    }

    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // No avatar updates while a possession session runs.
        if (Possession.session(player) != null) return;
        LivingEntity current = FORMS.get(player);
        // The human Imu caster ends once Loki style is active.
        if (humanImu(player) && LokiStyle.active(player)) {
            stop(player);
            return;
        }
        // A player with no form gets the human Imu caster automatically only at kind 1; all other
        // kinds stop here.
        if (current == null) {
            if (FruitAbility.kind(player) != 1) return;
            current = prepareHumanImu(player);
            if (current == null) return;
        }
        follow(current);
        // follow may have stopped the form, so the map is checked again before ticking.
        if (FORMS.get(player) != current) return;
        // While the player is frozen, the form's own tick and movement sync are skipped, but its
        // position is still synced.
        if (!IcePrison.frozen(player)) {
            current.m_8119_();
            if (current instanceof Mob mob) {
                ZoanForms.tick(mob);
                ZoanForms.syncMovement(player, mob);
            }
        }
        if (current instanceof ImuEntity imu) {
            TemporaryWorldWeapons.maintain(player, imu);
        }
        // A second follow puts the form back on the player after its own tick, and update runs
        // only if the form survived.
        follow(current);
        if (FORMS.get(player) == current) FruitForms.update(player, current);
    }
}
