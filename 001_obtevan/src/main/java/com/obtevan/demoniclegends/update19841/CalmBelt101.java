/*
 * Stops swimming and vehicle travel inside the area Regions80 labels "Calm Belt" by pinning the
 * player, or the entity apply treats as the mount, to an anchor. On each tick outside the belt or
 * out of water, the anchor moves to the current position. Inside the belt while wet, horizontal
 * motion is zeroed and the mount is teleported back to the anchor. Server player ticks and the
 * local client player's ticks both call apply, which, like logout and stop, synchronizes on the
 * class around the shared anchor map.
 */
package com.obtevan.demoniclegends.update19841;

import com.obtevan.demoniclegends.update19821.Regions80;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundMoveVehiclePacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CalmBelt101 {
    private record Anchor(int vehicle, String dimension, double x, double y, double z) {}
    /**
     * Weak keys let entries for discarded players be collected; logout and server stop also remove
     * them.
     */
    private static final Map<Player, Anchor> ANCHORS = new WeakHashMap<>();

    public static boolean belt(boolean active, double x, double z) {
        return active && Regions80.label(x, z).equals("Calm Belt");
    }

    private static boolean wet(Entity entity) {
        Level level = entity.m_9236_();
        BlockPos position = entity.m_20183_();
        // Counts as wet when the entity's own m_20069_ check holds, or when water is at its block
        // or at the block below.
        return entity.m_20069_() || level.m_6425_(position).m_205070_(FluidTags.f_13131_)
                || level.m_6425_(position.m_7495_()).m_205070_(FluidTags.f_13131_);
    }

    public static synchronized void apply(Player player) {
        if (!player.m_6084_() || player.m_5833_()) { ANCHORS.remove(player); return; }
        Entity mount = player.m_20201_();
        String dimension = player.m_9236_().m_46472_().m_135782_().toString();
        double x = mount.m_20185_(), z = mount.m_20189_();
        Anchor prior = ANCHORS.get(player);
        boolean blocked = belt(Regions80.active(player.m_9236_()), x, z) && wet(mount);
        // Free movement keeps moving the anchor along, so it holds the last position reached
        // outside the blocked state.
        if (!blocked) {
            ANCHORS.put(player, new Anchor(mount.m_19879_(), dimension, x, mount.m_20186_(), z));
            return;
        }
        // Keep the previous anchor only if it belongs to the same mount and is still nearby.
        boolean related = prior != null && prior.vehicle == mount.m_19879_() && prior.dimension.equals(dimension)
                && Math.abs(prior.x - x) <= 16.0 && Math.abs(prior.z - z) <= 16.0
                && Math.abs(prior.y - mount.m_20186_()) <= 16.0;
        // An unrelated anchor is discarded (for example, prior x 100 and now 120 is beyond 16) and
        // the current spot becomes the anchor, so movement stops in place rather than teleporting
        // far.
        double targetX = related ? prior.x : x;
        double targetZ = related ? prior.z : z;
        // Height is held only when the player is its own mount; a vehicle keeps its current Y.
        double targetY = mount == player && related ? prior.y : mount.m_20186_();
        ANCHORS.put(player, new Anchor(mount.m_19879_(), dimension, targetX, targetY, targetZ));
        Vec3 motion = mount.m_20184_();
        // Horizontal motion is cleared; a vehicle keeps its vertical motion, while the player
        // loses all of it.
        mount.m_20256_(new Vec3(0.0D, mount == player ? 0.0D : motion.f_82480_, 0.0D));
        double dx = targetX - x, dz = targetZ - z, dy = targetY - mount.m_20186_();
        // Skips repositioning when already within 1e-4 blocks of the target.
        if (dx * dx + dz * dz + dy * dy > 1.0e-8D) {
            if (mount == player) {
                if (player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.f_8906_.m_9774_(targetX, targetY, targetZ, player.m_146908_(), player.m_146909_());
                } else {
                    player.m_6027_(targetX, targetY, targetZ);
                }
            } else {
                mount.m_6027_(targetX, mount.m_20186_(), targetZ);
                // The rider is shifted by the same dx and dz as the vehicle.
                player.m_6027_(player.m_20185_() + dx, player.m_20186_(), player.m_20189_() + dz);
                if (player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.f_8906_.m_9829_(new ClientboundMoveVehiclePacket(mount));
                }
            }
        }
        // The notice repeats only on ticks divisible by 60.
        if (player instanceof ServerPlayer serverPlayer && player.f_19797_ % 60 == 0) {
            serverPlayer.m_5661_(Component.m_237113_("Calm Belt: swimming and boat travel are blocked."), true);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Only server players are handled here; the Client copy handles the local player.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer) apply(event.player);
    }

    @SubscribeEvent
    public static synchronized void logout(PlayerEvent.PlayerLoggedOutEvent event) { ANCHORS.remove(event.getEntity()); }

    @SubscribeEvent
    public static synchronized void stop(ServerStoppedEvent event) { ANCHORS.clear(); }

    @Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
    public static final class Client {
        @SubscribeEvent
        public static void tick(TickEvent.PlayerTickEvent event) {
            if (event.phase == TickEvent.Phase.END && event.player == Minecraft.m_91087_().f_91074_) apply(event.player);
        }
    }

    private CalmBelt101() {}
}
