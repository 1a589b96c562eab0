/*
 * Draws expanding ground rings on the client at positions sent as "x,y,z" text. receive queues
 * each position with the current client game time, render draws every live wave after entities,
 * and logout empties the queue. The static list is shared by all three handlers.
 */
package com.obtevan.demoniclegends.update19831.client;

import com.obtevan.demoniclegends.elders.client.EffectGeometry;
import com.obtevan.demoniclegends.update19830.Network89;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class EmethWaveClient90 {
    private static final List<Wave> WAVES = new ArrayList<>();
    private record Wave(Vec3 at, long start) {}
    private EmethWaveClient90() {}

    /**
     * A message that does not split into exactly three numbers is dropped. At 16 waves the oldest
     * is removed first, so at most 16 are kept.
     */
    public static void receive(Network89.State state) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;
        try {
            String[] values = state.text().split(",");
            if (values.length != 3) return;
            if (WAVES.size() >= 16) WAVES.remove(0);
            WAVES.add(new Wave(new Vec3(Double.parseDouble(values[0]), Double.parseDouble(values[1]),
                    Double.parseDouble(values[2])), minecraft.f_91073_.m_46467_()));
        } catch (NumberFormatException ignored) {}
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;
        long now = minecraft.f_91073_.m_46467_();
        // Waves older than 42 ticks are removed before drawing, as are waves stamped later than
        // now, such as after the clock moves back.
        WAVES.removeIf(w -> now < w.start || now - w.start > 42L);
        if (WAVES.isEmpty()) return;
        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        pose.m_85836_();
        // Shifting by the negative camera position lets the vertices be given in world
        // coordinates.
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        VertexConsumer buffer = EffectGeometry.glow(minecraft.m_91269_().m_110104_());
        for (Wave wave : WAVES) {
            float age = now - wave.start + event.getPartialTick();
            for (int ring = 0; ring < 3; ring++) {
                // Each of the three rings starts 3 ticks after the previous one and grows 3.2
                // blocks per tick, capped at 96. At age 10, ring 0 has radius 32 and ring 1 has
                // radius 22.4. At age 5, ring 2 clamps to 0 and is skipped.
                double radius = Math.max(0, Math.min(96, (age - ring * 3) * 3.2D));
                if (radius <= 0) continue;
                // 64 segments of pi/32 close each circle, and each ring sits 0.2 higher than the
                // last. The first ring gets a wider line and different colour arguments. Alpha
                // falls from 220 to about 5 at age 42.
                for (int i = 0; i < 64; i++) {
                    double a = Math.PI * i / 32D;
                    double b = Math.PI * (i + 1) / 32D;
                    Vec3 inner = wave.at.m_82520_(Math.cos(a) * radius, 0.6D + ring * 0.2D, Math.sin(a) * radius);
                    Vec3 outer = wave.at.m_82520_(Math.cos(b) * radius, 0.6D + ring * 0.2D, Math.sin(b) * radius);
                    EffectGeometry.line(buffer, pose.m_85850_().m_252922_(), inner, outer, ring == 0 ? 0.6D : 0.22D,
                            ring == 0 ? 30 : 218, 4, ring == 0 ? 30 : 48,
                            Math.max(0, (int)(220F * (1F - age / 43F))));
                }
            }
        }
        pose.m_85849_();
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { WAVES.clear(); }
}
