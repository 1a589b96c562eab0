/*
 * Changes movement while Genie is active. Server players get flight, a set flying speed and a step
 * height of 3, and the client keeps the same step height. NPC owners are flown toward their target
 * without gravity. Each change saves the earlier values first, in a persistent tag (server) or a
 * weak map (client). The matching stop method or the cleanup handler puts them back once the form
 * ends.
 */
package com.obtevan.demoniclegends.update19852;

import com.obtevan.demoniclegends.update19841.Genie101;
import com.obtevan.demoniclegends.update19841.GenieEntity101;
import com.obtevan.demoniclegends.update19848.NpcForms108;
import com.obtevan.demoniclegends.upgrade.ZoanForms;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Grants flight and a higher step height while Genie is active, restoring the prior values afterwards. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class GenieMove112 {
    private static final String BEFORE = "GenieMovementBefore19852";
    /**
     * Client-side step heights, keyed by player. The weak keys let entries go when the player
     * object is collected.
     */
    private static final Map<Player, Float> CLIENT_STEP = new WeakHashMap<>();

    private static final String NPC_BEFORE = "GenieNpcMovement19852";

    /**
     * Only GenieEntity101 avatars drive NPC movement. Any other entity is ignored.
     */
    public static void npcInput(Entity avatar) {
        if (avatar instanceof GenieEntity101 genie) npc(genie);
    }

    public static void stopNpc(Mob npc) {
        CompoundTag persistent = npc.getPersistentData();
        // Does nothing unless npc saved earlier values, so calling it twice is harmless.
        if (!persistent.m_128441_(NPC_BEFORE)) return;
        CompoundTag before = persistent.m_128469_(NPC_BEFORE);
        persistent.m_128473_(NPC_BEFORE);
        npc.m_274367_(before.m_128457_("Step"));
        npc.m_20242_(before.m_128471_("NoGravity"));
        // Resets fall distance so the mob takes no fall damage when gravity comes back mid-air.
        npc.f_19789_ = 0.0F;
    }

    /**
     * Flies an NPC owner without gravity toward its living target, or slows it
     * down when there is no target to chase.
     */
    public static void npc(GenieEntity101 genie) {
        if (genie.m_9236_().f_46443_) return;
        Entity owner = ZoanForms.owner(genie);
        if (!(owner instanceof Mob npc) || (!NpcForms108.active(npc)) || NpcForms108.tree(npc)) return;
        CompoundTag persistent = npc.getPersistentData();
        // Saves the original step height and gravity flag only on the first call, so the values
        // set below are never saved as the originals.
        if (!persistent.m_128441_(NPC_BEFORE)) {
            CompoundTag before = new CompoundTag();
            before.m_128350_("Step", npc.m_274421_());
            before.m_128379_("NoGravity", npc.m_20068_());
            persistent.m_128365_(NPC_BEFORE, before);
        }
        npc.m_274367_(3.0F);
        npc.m_20242_(true);
        npc.f_19789_ = 0.0F;
        LivingEntity target = npc.m_5448_();
        Vec3 velocity = npc.m_20184_();
        // The mob slows down by multiplying velocity by 0.65 each tick when there is no living
        // target or when side is not 0.
        if (target == null || !target.m_6084_() || genie.side() != 0) {
            npc.m_20256_(velocity.m_82490_(0.65));
            return;
        }
        Vec3 delta = target.m_20182_().m_82546_(npc.m_20182_());
        double distance = delta.m_165924_();
        // Vertical speed follows the height difference plus 0.5 and is clamped to the range -0.30
        // to 0.35. A target 2 blocks higher gives (2 + 0.5) × 0.08 = 0.2. A target 10 blocks
        // higher gives 0.84, which is clamped to 0.35.
        double vertical = Math.max(-0.30, Math.min(0.35, (delta.f_82480_ + 0.5) * 0.08));
        // Within 4 blocks horizontally only the vertical part is used, so the mob hovers instead
        // of crowding the target. Beyond that it moves toward the target at 0.32 per tick along
        // the unit direction.
        Vec3 movement = distance < 4.0
                ? new Vec3(0.0, vertical, 0.0)
                : new Vec3(delta.f_82479_ / distance * 0.32, vertical,
                        delta.f_82481_ / distance * 0.32);
        // Keeps 65% of the current velocity and adds 35% of the desired movement, which smooths
        // turning.
        npc.m_20256_(velocity.m_82490_(0.65).m_82549_(movement.m_82490_(0.35)));
        // The yaw is computed from the horizontal offset with atan2 of minus x and z. It is set on
        // body, head and rotation so the mob faces the target.
        float yaw = (float) Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_));
        npc.m_146922_(yaw);
        npc.f_20885_ = yaw;
        npc.f_20883_ = yaw;
    }

    @SubscribeEvent
    public static void npcCleanup(LivingEvent.LivingTickEvent event) {
        // Restores npc movement once the form has ended or switched to tree, even when no genie
        // calls npc any more.
        if (event.getEntity() instanceof Mob npc && !npc.m_9236_().f_46443_
                && npc.getPersistentData().m_128441_(NPC_BEFORE)
                && (!NpcForms108.active(npc) || NpcForms108.tree(npc))) stopNpc(npc);
    }

    public static void stop(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.m_128441_(BEFORE)) return;
        CompoundTag before = persistent.m_128469_(BEFORE);
        persistent.m_128473_(BEFORE);
        player.m_274367_(before.m_128457_("Step"));
        Abilities abilities = player.m_150110_();
        // Flight is still allowed if either of the first two player checks passes, whatever was
        // saved. Flying stays on only while flight is allowed and the player was flying before.
        abilities.f_35936_ = player.m_7500_() || player.m_5833_()
                || before.m_128471_("MayFly");
        abilities.f_35935_ = abilities.f_35936_ && before.m_128471_("Flying");
        abilities.m_35943_(before.m_128457_("Speed"));
        // Sends the changed abilities to the client, so the restored flight state is not left out
        // of sync.
        player.m_6885_();
        player.f_19789_ = 0.0F;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase and at lowest priority, so other handlers have already run
        // for this tick.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        boolean active = Genie101.active(player);
        if (player instanceof ServerPlayer server) {
            CompoundTag persistent = server.getPersistentData();
            if (active) {
                // The first active tick saves step height, flight permission, flying state and
                // flying speed. It then grants flight at speed 0.08. Later ticks leave flight as
                // they find it.
                if (!persistent.m_128441_(BEFORE)) {
                    CompoundTag before = new CompoundTag();
                    before.m_128350_("Step", server.m_274421_());
                    before.m_128379_("MayFly", server.m_150110_().f_35936_);
                    before.m_128379_("Flying", server.m_150110_().f_35935_);
                    before.m_128350_("Speed", server.m_150110_().m_35942_());
                    persistent.m_128365_(BEFORE, before);
                    server.m_150110_().f_35936_ = true;
                    server.m_150110_().m_35943_(0.08F);
                    server.m_6885_();
                }
                // Step height and fall distance are set again every tick, so other code cannot
                // keep them changed while the form lasts.
                server.m_274367_(3.0F);
                server.f_19789_ = 0.0F;
            } else {
                stop(server);
            }
            return;
        }

        // Server-side non-ServerPlayer instances get no client handling.
        if (!player.m_9236_().f_46443_) return;
        if (active) {
            // putIfAbsent keeps the height from before activation. Overwriting it would save the
            // 3.0 set on the tick before.
            CLIENT_STEP.putIfAbsent(player, player.m_274421_());
            player.m_274367_(3.0F);
        } else {
            Float before = CLIENT_STEP.remove(player);
            if (before != null) player.m_274367_(before);
        }
    }

    private GenieMove112() {}
}
