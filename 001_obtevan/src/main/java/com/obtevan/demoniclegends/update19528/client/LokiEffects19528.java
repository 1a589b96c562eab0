/*
 * Draws an effect over players after entities render. Each frame it walks the level's players and
 * keeps those that pass LokiSkinRule and whose rig is a LegendEntity with a nonzero action and no
 * dragon form. For each one kept, it renders LokiVideoFx in camera-relative space.
 */
package com.obtevan.demoniclegends.update19528.client;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.client.FruitFormClient;
import com.obtevan.demoniclegends.client.LokiVideoFx;
import com.obtevan.demoniclegends.upgrade.LokiSkinRule;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class LokiEffects19528 {
    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft c = Minecraft.m_91087_();
        if (c.f_91073_ == null) return;
        int rendered = 0;
        for (AbstractClientPlayer player : c.f_91073_.m_6907_()) {
            if (!LokiSkinRule.player(player)) continue;
            if (!(FruitFormClient.rig(player) instanceof LegendEntity loki) || loki.action() == 0 || loki.dragon()) continue;
            // The counter rises before the distance check, so at most eight qualifying players are
            // handled per frame, counting those then skipped for distance.
            if (rendered++ >= 8) break;
            Vec3 cam = e.getCamera().m_90583_();
            // The threshold 36864 equals 192 squared.
            if (player.m_20182_().m_82557_(cam) > 36864D) continue;
            PoseStack pose = e.getPoseStack();
            pose.m_85836_();
            // Popping in finally keeps the shared pose stack balanced even if LokiVideoFx throws.
            try {
                pose.m_85837_(player.m_20185_() - cam.f_82479_, player.m_20186_() - cam.f_82480_, player.m_20189_() - cam.f_82481_);
                LokiVideoFx.render(loki, e.getPartialTick(), pose, c.m_91269_().m_110104_());
            } finally {
                pose.m_85849_();
            }
        }
    }
}
