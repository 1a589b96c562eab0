/*
 * On the client, at the after-entities render stage, finds what the local player's camera is aimed
 * at and sends that point to the server as an UpdateNetwork19528.Cursor packet. This happens only
 * while the player uses sword style 195281 and has PlayerSelectNumber 8. A 96-block ray stops at
 * the first collider block, and up to 48 nearby living entities can then shorten it further. The
 * static sent and world fields limit packets to one per two game ticks of the current level.
 */
package com.obtevan.demoniclegends.update1986.client;

import com.obtevan.demoniclegends.update19528.SwordStyles19528;
import com.obtevan.demoniclegends.update19528.UpdateNetwork19528;

import java.util.Optional;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class GrimCursorClient1986 {
    /**
     * Game time of the last packet, with Long.MIN_VALUE meaning none yet. The explicit check on it
     * matters: now minus Long.MIN_VALUE overflows to a negative value that would pass the
     * less-than-2 test and block every send.
     */
    private static long sent = Long.MIN_VALUE;
    private static Object world;

    private GrimCursorClient1986() {
    }

    @SubscribeEvent
    public static void cursor(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null) return;
        // A new level has its own game time, which may be below sent and would keep now - sent
        // negative. Resetting lets the first frame there send at once.
        if (world != minecraft.f_91073_) { world = minecraft.f_91073_; sent = Long.MIN_VALUE; }
        long now = minecraft.f_91073_.m_46467_();
        // && binds tighter than ||, so this returns when throttled or when the style differs. For
        // example, after a send at 100, frames at 100 and 101 return and 102 sends.
        if (sent != Long.MIN_VALUE && now - sent < 2L || SwordStyles19528.style(player) != 195281) return;
        MinepieceModVariables.PlayerVariables variables = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (variables == null || (int) variables.PlayerSelectNumber != 8) return;

        Camera camera = event.getCamera();
        Vector3f look = camera.m_253058_();
        Vec3 start = camera.m_90583_();
        Vec3 end = start.m_82549_(new Vec3(look.x(), look.y(), look.z()).m_82490_(96.0));
        BlockHitResult block = minecraft.f_91073_.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // On a block hit the segment is cut at the hit point, so entities behind it fall outside
        // the box and fail the segment test.
        if (block.m_6662_() != HitResult.Type.MISS) end = block.m_82450_();
        // best holds squared distances, matching the squared distances compared in the loop.
        double best = start.m_82557_(end); Vec3 point = end;

        int checked = 0;
        for (LivingEntity entity : minecraft.f_91073_.m_6443_(LivingEntity.class,
                new AABB(start, end).m_82400_(0.5), entity -> entity != player && entity.m_6084_())) {
            // Only the first 48 entities from the level query are tested; later ones are ignored
            // even if nearer.
            if (++checked > 48) break;
            // Each box grows by 0.15 before the segment test, and its entry point replaces point
            // only if it is nearer than the block hit or earlier entities.
            Optional<Vec3> hit = entity.m_20191_().m_82400_(0.15).m_82371_(start, end);
            if (hit.isPresent() && start.m_82557_(hit.get()) < best) {
                best = start.m_82557_(hit.get());
                point = hit.get();
            }
        }

        // With no entity hit, point is the block hit or the full 96-block end.
        UpdateNetwork19528.CHANNEL.sendToServer(new UpdateNetwork19528.Cursor(point.f_82479_, point.f_82480_, point.f_82481_));
        sent = now;
    }
}
