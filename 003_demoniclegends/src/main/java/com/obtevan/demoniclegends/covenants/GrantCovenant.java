/*
 * Picks the player another player may manage and gates every covenant change. open chooses a
 * target by casting a ray up to RANGE blocks from the actor's eyes. It checks
 * PlayerCovenants.manageable, then opens CovenantMenu with only the target's UUID. allowed is the
 * shared check: the menu and PlayerCovenants call it again on each click, grant and revoke.
 */
package com.obtevan.demoniclegends.covenants;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.upgrade.IcePrison;
import com.obtevan.demoniclegends.upgrade.Possession;
import com.obtevan.demoniclegends.upgrade.SeaWeakness;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.NetworkHooks;

public final class GrantCovenant {
    /**
     * Measured in blocks. allowed compares squared distance against RANGE * RANGE = 1024.
     */
    public static final double RANGE = 32.0;
    public static boolean allowed(ServerPlayer actor, ServerPlayer target) {
        // Both players must be present, distinct and in the same level, and the target must not be
        // a FakePlayer. The actor also needs FruitAbility.kind of 1, no Possession session, and
        // must not be SeaWeakness-blocked, IcePrison-frozen or under STUN.
        return actor != null && target != null && actor != target && actor.m_6084_() && target.m_6084_() && !actor.m_5833_() && !target.m_5833_() && !(target instanceof FakePlayer)
                && FruitAbility.kind(actor) == 1 && Possession.session(actor) == null && actor.m_9236_() == target.m_9236_()
                && actor.m_20280_(target) <= RANGE * RANGE && actor.m_142582_(target) && !SeaWeakness.blocked(actor) && !IcePrison.frozen(actor)
                && !actor.m_21023_(MinepieceModMobEffects.STUN.get());
    }
    public static ServerPlayer target(ServerPlayer actor) {
        Vec3 eye = actor.m_146892_(); Vec3 far = eye.m_82549_(actor.m_20154_().m_82490_(RANGE));
        // The ray stops at the first block collider, ignoring fluids, so a player behind a wall is
        // never chosen.
        HitResult wall = actor.m_9236_().m_45547_(new ClipContext(eye, far, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, actor));
        if (wall.m_6662_() != HitResult.Type.MISS) far = wall.m_82450_();
        ServerPlayer best = null; double bestDistance = Double.MAX_VALUE;
        // Candidates come from the box spanning eye to ray end, grown by 1, and each must pass
        // allowed.
        for (ServerPlayer candidate : actor.m_284548_().m_6443_(ServerPlayer.class, new AABB(eye, far).m_82400_(1), p -> allowed(actor, p))) {
            AABB box = candidate.m_20191_().m_82400_(0.15); var hit = box.m_82371_(eye, far);
            // Distance is 0 when the eye is inside the grown box. Otherwise it is measured to
            // where the ray enters the box. A candidate the ray misses gets MAX_VALUE and can
            // never win under the strict comparison, which also keeps the earlier candidate on a
            // tie.
            double distance = box.m_82390_(eye) ? 0 : hit.map(eye::m_82557_).orElse(Double.MAX_VALUE);
            if (distance < bestDistance) { bestDistance = distance; best = candidate; }
        }
        return best;
    }
    /**
     * Returns false after messaging the actor when there is no target or the target is not
     * manageable, and true once the screen is opened.
     */
    public static boolean open(ServerPlayer actor) {
        ServerPlayer target = target(actor);
        if (target == null) { actor.m_5661_(Component.m_237113_("Aim directly at a real player within 32 blocks to grant or remove their covenant."), true); return false; }
        if (!PlayerCovenants.manageable(target)) { actor.m_5661_(Component.m_237113_("Imu's own highest covenant cannot be changed here."), true); return false; }
        NetworkHooks.openScreen(actor, new SimpleMenuProvider((id, inventory, ignored) -> new CovenantMenu(id, inventory, target.m_20148_()),
                Component.m_237113_("Grant Covenant: " + target.m_7755_().getString())));
        return true;
    }
    private GrantCovenant() {}
}
