/*
 * Runs server-side hover flight for a player in Fuwa fruit mode. Each tick, flight starts when
 * space is held in mid-air, saving the player's earlier no-gravity flag. While airborne it charges
 * ability cost, turns stored key flags into motion and keeps gravity off. `stop` restores the
 * saved flag and clears the state.
 */
package com.obtevan.demoniclegends.fuwa19533;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.NativeFruitFlight;

import net.mcreator.minepiece.procedures.EntityVectorProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class FuwaFlight19533 {
    /**
     * Persistent-data key whose boolean marks flight as running, which is what `active` reads.
     */
    private static final String ACTIVE = "FuwaFlight19533";

    private FuwaFlight19533() {}

    public static boolean active(ServerPlayer player) {
        return player.getPersistentData().m_128471_(ACTIVE);
    }

    public static void tick(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        boolean space = data.m_128471_("PRESS_SPACE");
        // Leaving fruit mode or being blocked ends any flight before anything else is checked.
        if (!FuwaController19533.mode(player) || FuwaController19533.blocked(player)) {
            stop(player);
            return;
        }
        if (!active(player)) {
            // Flight only begins in mid-air with space held, so jumping from the ground starts it
            // one tick later.
            if (!space || player.m_20096_()) return;
            data.m_128379_("FuwaPreviousGravity19533", player.m_20068_());
            NativeFruitFlight.start(player);
            data.m_128379_(ACTIVE, true);
        }
        // Touching ground ends flight unless space is still held, which lets the player lift off
        // again.
        if (player.m_20096_() && !space) {
            stop(player);
            return;
        }
        // Costs 8.0 once every 20 ticks, so tick 40 charges and tick 41 does not; a failed spend
        // ends flight.
        if (player.f_19797_ % 20 == 0 && !FruitAbility.spend(player, 8.0)) {
            stop(player);
            return;
        }
        NativeFruitFlight.maintain(player);
        player.m_20242_(true);
        data.m_128379_("PRESS_SPACE_AIR", true);
        move(player);
    }

    public static boolean move(ServerPlayer player) {
        if (!active(player)) return false;
        // Cast state 9 skips movement but still reports the move as handled.
        if (player.getPersistentData().m_128451_("FuwaCast19533") == 9) return true;
        CompoundTag data = player.getPersistentData();
        Vec3 look = player.m_20154_();
        Vec3 front = new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        Vec3 right = new Vec3(-front.f_82481_, 0, front.f_82479_);
        int z = (data.m_128471_("PRESS_W") ? 1 : 0) - (data.m_128471_("PRESS_S") ? 1 : 0);
        int x = (data.m_128471_("PRESS_D") ? 1 : 0) - (data.m_128471_("PRESS_A") ? 1 : 0);
        Vec3 movement = front.m_82490_(z).m_82549_(right.m_82490_(x));
        // W+D gives length about 1.41; normalizing and then scaling to 0.65 keeps diagonals no
        // faster than straight moves.
        if (movement.m_82556_() > 0.01) movement = movement.m_82541_().m_82490_(0.65);
        // Sneak wins over space, so holding both descends.
        double y = player.m_6144_() ? -0.42 : data.m_128471_("PRESS_SPACE") ? 0.42 : 0;
        EntityVectorProcedure.execute(player, movement.f_82479_, y, movement.f_82481_);
        // Zeroing fall distance each tick keeps landing from counting the height flown.
        player.f_19789_ = 0;
        return true;
    }

    public static void stop(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        // Without this guard a second call would reapply a removed flag, which reads as false, and
        // force gravity back on.
        if (!active(player)) return;
        NativeFruitFlight.stop(player);
        player.m_20242_(data.m_128471_("FuwaPreviousGravity19533"));
        data.m_128379_(ACTIVE, false);
        data.m_128473_("FuwaPreviousGravity19533");
    }
}
