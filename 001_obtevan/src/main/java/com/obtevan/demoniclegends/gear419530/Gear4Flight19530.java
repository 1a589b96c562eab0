/*
 * Runs flight for players in a form on the server, driven each tick by key flags in persistent
 * data. tick() checks the player's condition and the space flag, starts native flight and sets
 * "AsaGear4Flying19529" on the first airborne tick, then maintains it, charges energy and steers
 * through move(). stop() restores flight either through NativeFruitFlight or from saved ability
 * keys, then clears the flag and syncs.
 */
package com.obtevan.demoniclegends.gear419530;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.NativeFruitFlight;
import com.obtevan.demoniclegends.gear419529.Gear4Controller19529;
import com.obtevan.demoniclegends.gear419529.Gear4Network19529;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import net.mcreator.minepiece.procedures.EntityVectorProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.phys.Vec3;

public final class Gear4Flight19530 {
    public static boolean active(ServerPlayer player) {
        return player.getPersistentData().m_128471_("AsaGear4Flying19529");
    }

    public static void tick(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        boolean press = data.m_128471_("PRESS_SPACE");
        boolean enabled = Gear4Controller19529.form(player) > 0 && player.m_6084_() && !player.m_5833_()
                && !IcePrison.frozen(player) && !SeaWeakness.blocked(player) && !player.m_6144_();
        // Any failed condition or released space ends flight at once.
        if (!enabled || !press) {
            stop(player);
            return;
        }
        // On the ground flight is neither started nor stopped, so it resumes on the next airborne
        // tick.
        if (player.m_20096_())
            return;
        data.m_128379_("PRESS_SPACE_AIR", true);
        if (!active(player)) {
            NativeFruitFlight.start(player);
            data.m_128379_("AsaGear4Flying19529", true);
            Gear4Network19529.sync(player);
        }
        NativeFruitFlight.maintain(player);
        // Flight costs energy once per second outside creative.
        if (player.f_19797_ % 20 == 0 && !player.m_7500_() && !FruitAbility.spend(player, 8.0)) {
            stop(player);
            return;
        }
        move(player);
    }

    public static boolean move(ServerPlayer player) {
        if (!active(player) || Gear4Controller19529.form(player) == 0)
            return false;
        CompoundTag data = player.getPersistentData();
        // Form 1 flies at 0.7 and every other form at 0.9.
        double speed = Gear4Controller19529.form(player) == 1 ? 0.7 : 0.9;
        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0.0, look.f_82481_).m_82541_();
        // Side is forward turned 90 degrees in the horizontal plane.
        Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        // Each axis lies in -1..1, and opposite keys cancel to 0.
        int z = (data.m_128471_("PRESS_W") ? 1 : 0) - (data.m_128471_("PRESS_S") ? 1 : 0);
        int x = (data.m_128471_("PRESS_D") ? 1 : 0) - (data.m_128471_("PRESS_A") ? 1 : 0);
        Vec3 move = forward.m_82490_(z).m_82549_(side.m_82490_(x));
        // Input is normalized to speed so diagonals are no faster; without input horizontal
        // velocity decays by 0.82 per tick.
        Vec3 velocity = move.m_82556_() > 0.01 ? move.m_82541_().m_82490_(speed)
                : player.m_20184_().m_82542_(0.82, 0.0, 0.82);
        // Forward flight follows the look's Y: Y 0.5 at speed 0.9 gives 0.61, clamped to 0.55; Y
        // -1 gives -0.74, clamped to -0.35; otherwise lift is 0.2.
        double lift = z > 0 ? Math.max(-0.35, Math.min(0.55, look.f_82480_ * speed + 0.16)) : 0.2;
        EntityVectorProcedure.execute(player, velocity.f_82479_, lift, velocity.f_82481_);
        player.f_19789_ = 0.0F;
        return true;
    }

    public static void stop(ServerPlayer player) {
        if (!active(player))
            return;
        CompoundTag data = player.getPersistentData();
        // When "LegendsNativeFlightBefore" exists NativeFruitFlight handles restoring; otherwise
        // abilities are rebuilt from the saved AsaGear keys.
        if (data.m_128441_("LegendsNativeFlightBefore")) {
            NativeFruitFlight.stop(player);
        } else {
            Abilities abilities = player.m_150110_();
            abilities.f_35936_ = player.m_7500_() || player.m_5833_() || data.m_128471_("AsaGearMayFly19529");
            abilities.f_35935_ = abilities.f_35936_ && data.m_128471_("AsaGearWasFlying19529");
            float speed = (float) data.m_128459_("AsaGearFlySpeed19529");
            // Falls back to 0.05 when the saved speed is missing, not positive or not finite.
            abilities.m_35943_(speed > 0.0F && Float.isFinite(speed) ? speed : 0.05F);
            player.m_6885_();
        }
        data.m_128379_("AsaGear4Flying19529", false);
        Gear4Network19529.sync(player);
    }
}
