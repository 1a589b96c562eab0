/*
 * The client half of the wave visual. accept turns a synced player state into the seven-number
 * array that ShipSlicerScene stores, and render draws the stored waves after entities each frame
 * on a clock that includes the partial tick. At logout, active(null, 0) empties the scene because
 * the world changes to null.
 */
package com.obtevan.demoniclegends.ships;

import com.obtevan.demoniclegends.expansion.ExpansionNetwork;
import com.obtevan.demoniclegends.galaxy.client.GalaxyRenderType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ShipSlicerClient {
    /**
     * One render type is shared by every frame; it is used both to get the buffer and to flush it.
     */
    private static final RenderType TYPE = GalaxyRenderType.smooth(new ResourceLocation("demoniclegends",
            "textures/galaxy/solid.png"));

    public static void accept(ExpansionNetwork.State state) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null)
            return;
        // The array order (x, y, z, height, dx, dz, at) must match the indexes ShipSlicerScene
        // reads; a zero height is rejected there.
        CompoundTag data = state.data().m_128469_("ShipSlicerVisual1933");
        ShipSlicerScene.accept(level, state.uuid(), new double[] { data.m_128459_("x"), data.m_128459_("y"),
                data.m_128459_("z"), data.m_128459_("height"), data.m_128459_("dx"), data.m_128459_("dz"),
                data.m_128454_("at") });
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES)
            return;
        Minecraft minecraft = Minecraft.m_91087_();
        Level level = minecraft.f_91073_;
        if (level == null)
            return;
        // For example, game time 1000 with a partial tick of 0.25 gives 1000.25, so wave ages
        // change smoothly between ticks.
        double clock = (double) level.m_46467_() + event.getPartialTick();
        // active also prunes expired waves, so nothing is built or flushed once none remain.
        if (!ShipSlicerScene.active(level, clock))
            return;
        Vec3 camera = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource source = minecraft.m_91269_().m_110104_();
        ShipSlicerScene.render(clock, camera.f_82479_, camera.f_82480_, camera.f_82481_, new ShipSlicerVertex(
                source.m_6299_(TYPE), event.getPoseStack().m_85850_().m_252922_()));
        // Flushes only this render type, after the scene has written all its quads.
        source.m_109912_(TYPE);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        ShipSlicerScene.active(null, 0);
    }
}
