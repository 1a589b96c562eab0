// Stand-in for Minecraft: net.minecraft.client.renderer.GameRenderer (holds the main camera; a frame draws nothing but posts Forge's frame events).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {}

    public Camera m_109153_() { return mainCamera; }

    /** A frame: the level (when there is one to see) and the HUD. Nothing is drawn; Forge's frame events are posted where the game posts them. */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        Minecraft mc = Minecraft.m_91087_();
        if (renderLevel && mc.f_91073_ != null && mc.m_91288_() != null) m_109089_(partialTick, nanoTime, new PoseStack());
        if (mc.f_91074_ != null) new net.minecraftforge.client.gui.overlay.ForgeGui(mc).m_280421_(new net.minecraft.client.gui.GuiGraphics(), partialTick);
    }

    /** The level seen from the camera: its angles and field of view through Forge's viewport events, the level's render stages
     *  with the entities (through their renderers) before AFTER_ENTITIES, then the first-person hands. */
    public void m_109089_(float partialTick, long nanoTime, PoseStack pose) {
        Minecraft mc = Minecraft.m_91087_();
        Camera camera = mainCamera;
        double fov = m_109141_(camera, partialTick, true);
        ViewportEvent.ComputeCameraAngles angles = net.minecraftforge.client.ForgeHooksClient.onCameraSetup(this, camera, partialTick);
        camera.setAnglesInternal(angles.getYaw(), angles.getPitch());
        // The fog colour is fixed here, unlike Minecraft, which works it out from the sky, biome
        // and time of day.
        MinecraftForge.EVENT_BUS.post(new ViewportEvent.ComputeFogColor(camera, partialTick, 0.75F, 0.85F, 1.0F)); // the fog's colour (a day sky's)
        pose.m_252781_(Axis.f_252403_.m_252977_(angles.getRoll()));
        pose.m_252781_(Axis.f_252529_.m_252977_(camera.m_90589_()));
        pose.m_252781_(Axis.f_252436_.m_252977_(camera.m_90590_() + 180.0F));
        // The far plane is fixed at 256 here, unlike Minecraft, which sets it from the render
        // distance.
        Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(fov), (float) mc.m_91268_().m_85441_() / Math.max(1, mc.m_91268_().m_85442_()), 0.05F, 256.0F);
        Frustum frustum = new Frustum(pose.m_85850_().m_252922_(), projection);
        Vec3 cam = camera.m_90583_();
        frustum.m_113002_(cam.f_82479_, cam.f_82480_, cam.f_82481_);
        int renderTick = (int) mc.f_91073_.m_46467_();
        for (RenderLevelStageEvent.Stage stage : new RenderLevelStageEvent.Stage[] { RenderLevelStageEvent.Stage.AFTER_SKY, RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS, RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_PARTICLES, RenderLevelStageEvent.Stage.AFTER_WEATHER, RenderLevelStageEvent.Stage.AFTER_LEVEL }) {
            if (stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
                MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
                for (Entity e : mc.f_91073_.allEntities())
                    if ((e != camera.m_90592_() || camera.m_90594_()) && frustum.m_113029_(e.m_20191_()))
                        mc.m_91290_().m_114384_(e, e.m_20185_() - cam.f_82479_, e.m_20186_() - cam.f_82480_, e.m_20189_() - cam.f_82481_, e.m_146908_(), partialTick, pose, buffers, LevelRenderer.m_109541_(mc.f_91073_, e.m_20183_()));
            }
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, levelRenderer, pose, projection, renderTick, partialTick, camera, frustum));
        }
        // Equip progress is always 0 here, unlike Minecraft, which passes each hand's own lowering
        // and raising as held items change.
        if (!camera.m_90594_() && mc.f_91074_ != null) for (InteractionHand hand : InteractionHand.values())
            MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, new PoseStack(), mc.m_91269_().m_110104_(), LevelRenderer.m_109541_(mc.f_91073_, mc.f_91074_.m_20183_()), partialTick,
                mc.f_91074_.m_146909_(), hand == mc.f_91074_.f_20912_ ? mc.f_91074_.m_21324_(partialTick) : 0.0F, 0.0F, mc.f_91074_.m_21120_(hand)));
    }

    /** The field of view: 70 degrees (the default option), through Forge's ComputeFov. */
    public double m_109141_(Camera camera, float partialTick, boolean useFovSetting) {
        // The base is always 70 here, unlike Minecraft, which takes the player's FOV option when
        // useFovSetting is true.
        return net.minecraftforge.client.ForgeHooksClient.getFieldOfView(this, camera, partialTick, 70.0, useFovSetting);
    }
    private final LevelRenderer levelRenderer = new LevelRenderer();
}
