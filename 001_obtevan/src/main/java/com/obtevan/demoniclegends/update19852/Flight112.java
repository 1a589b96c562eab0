/*
 * Limits a fruit-based flight mode to a timed window while the player is airborne. imu decides
 * which players are in that mode. permit starts a 100-tick window, stored as an absolute tick in
 * persistent data, the first time such a player leaves the ground. It refuses flight once the
 * window has elapsed or SeaWeakness blocks it. maintain keeps the fly effect and the flying
 * ability alive inside the window. The player tick ends flight when permit fails and clears the
 * window after 20 ticks on the ground.
 */
package com.obtevan.demoniclegends.update19852;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Flight112 {

    public static final int IMU_TICKS = 100;
    private static final String UNTIL = "ImuFlightUntil19852";
    private static final String GROUND = "ImuFlightGround19852";

    private Flight112() {
    }

    public static boolean imu(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) return false;

        FruitForms.State form = FruitForms.state(player);
        return FruitAbility.kind(player) == 1
                && form != null
                && form.kind() == 1;
    }

    /**
     * Non-players, players outside this mode, and players who pass either the m_7500_ or the
     * m_5833_ check are always permitted.
     */
    public static boolean permit(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) return true;
        if (!imu(player) || player.m_7500_() || player.m_5833_()) return true;

        CompoundTag data = player.getPersistentData();
        long now = player.m_9236_().m_46467_();
        if (SeaWeakness.blocked(player)) return false;

        if (data.m_128441_(UNTIL) && now >= data.m_128454_(UNTIL)) {
            return false;
        }

        // Example: leaving the ground at tick 500 sets the limit to 600, and from tick 600 on
        // permit returns false.
        if (!player.m_20096_() && !data.m_128441_(UNTIL)) {
            data.m_128356_(UNTIL, now + IMU_TICKS);
        }

        return true;
    }

    public static boolean maintain(ServerPlayer player) {
        if (!imu(player)) return true;
        if (!permit(player)) {
            end(player);
            return false;
        }

        CompoundTag data = player.getPersistentData();
        // The remaining ticks are clamped to 1..100: a limit of 600 at tick 560 gives 40, and with
        // no limit stored the full 100 is used.
        int duration = data.m_128441_(UNTIL)
                ? (int) Math.max(1, Math.min(IMU_TICKS,
                data.m_128454_(UNTIL) - player.m_9236_().m_46467_()))
                : IMU_TICKS;

        MobEffect fly = MinePieceBridge.effect("fly_effect");
        MobEffectInstance current = player.m_21124_(fly);
        // The effect is replaced only when it is missing or would outlast the window, so its
        // remaining time never exceeds the limit.
        if (current == null || current.m_19557_() > duration) {
            if (current != null) {
                player.m_21195_(fly);
            }
            player.m_7292_(new MobEffectInstance(fly, duration, 0, false, false));
        }

        if (!player.m_150110_().f_35936_) {
            player.m_150110_().f_35936_ = true;
            player.m_6885_();
        }

        player.f_19789_ = 0.0F;
        // Returns false both when flight ends and when it continues; only players outside this
        // mode get true.
        return false;
    }

    private static void end(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        player.m_21195_(MinePieceBridge.effect("fly_effect"));
        player.m_21195_(MobEffects.f_19620_);
        data.m_128379_("PRESS_SPACE_AIR", false);

        if (!player.m_7500_() && !player.m_5833_()) {
            Abilities abilities = player.m_150110_();
            // A missing snapshot reads as an empty tag, so mayfly is then restored as false.
            CompoundTag before = data.m_128469_("LegendsNativeFlightBefore");
            boolean mayfly = before.m_128471_("Mayfly");
            // Abilities are written and synced only when they differ from the restored state.
            if (abilities.f_35935_ || abilities.f_35936_ != mayfly) {
                abilities.f_35935_ = false;
                abilities.f_35936_ = mayfly;
                player.m_6885_();
            }
        }

        // The ended flag limits the 40-tick effect to once per window, and the tick handler clears
        // the flag together with the limit after landing.
        if (!data.m_128471_("ImuFlightEnded19852")) {
            data.m_128379_("ImuFlightEnded19852", true);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 40, 0, false, false));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase, at lowest priority, so it sees the player's state after this
        // tick's other handlers.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;

        CompoundTag data = player.getPersistentData();
        long now = player.m_9236_().m_46467_();
        if (player.m_20096_()) {
            if (!data.m_128441_(GROUND)) {
                data.m_128356_(GROUND, now);
            }

            // Example: landing at tick 650 records 650, and at tick 670 the limit and the ended
            // flag are cleared, so the next takeoff starts a fresh 100-tick window.
            if (now - data.m_128454_(GROUND) >= 20) {
                data.m_128473_(UNTIL);
                data.m_128473_("ImuFlightEnded19852");
            }
        } else {
            // Any airborne tick restarts the 20-tick ground count.
            data.m_128473_(GROUND);
        }

        if (imu(player) && !permit(player)) {
            end(player);
        }
    }
}
