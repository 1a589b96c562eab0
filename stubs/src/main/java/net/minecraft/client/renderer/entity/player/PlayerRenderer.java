// Stand-in for Minecraft: net.minecraft.client.renderer.entity.player.PlayerRenderer (the player's renderer with a baked player model).
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * No layers are added here, so armor, held items, cape and the other player layers Minecraft
     * attaches in this constructor are never drawn.
     */
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel<>(playerRoot(slim), slim), 0.5F);
    }

    public ResourceLocation m_5478_(AbstractClientPlayer player) { return player.m_108560_(); }

    public void m_7392_(AbstractClientPlayer player, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        m_117818_(player);
        if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, this, partialTick, pose, buffers, light))) return;
        super.m_7392_(player, yaw, partialTick, pose, buffers, light);
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, this, partialTick, pose, buffers, light));
    }

    /**
     * Every part stays visible and only crouching is copied; Minecraft also hides skin parts the
     * player turned off, shows only head and hat for spectators and sets arm poses from held
     * items.
     */
    private void m_117818_(AbstractClientPlayer player) {
        PlayerModel<AbstractClientPlayer> model = m_7200_();
        model.m_8009_(true);
        model.f_102817_ = player.m_6047_();
    }

    /**
     * Delegates unchanged; Minecraft adds the elytra-flight and swimming rotations here.
     */
    protected void m_7523_(AbstractClientPlayer player, PoseStack pose, float ageInTicks, float yaw, float partialTick) { super.m_7523_(player, pose, ageInTicks, yaw, partialTick); }
    protected void m_7546_(AbstractClientPlayer player, PoseStack pose, float partialTick) { pose.m_85841_(0.9375F, 0.9375F, 0.9375F); }

    public void m_117770_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player) { m_117775_(pose, buffers, light, player, m_7200_().f_102811_, m_7200_().f_103375_); }
    public void m_117813_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player) { m_117775_(pose, buffers, light, player, m_7200_().f_102812_, m_7200_().f_103374_); }

    private void m_117775_(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, ModelPart arm, ModelPart sleeve) {
        PlayerModel<AbstractClientPlayer> model = m_7200_();
        m_117818_(player);
        model.f_102608_ = 0.0F;
        model.f_102817_ = false;
        model.f_102818_ = 0.0F;
        model.m_6973_(player, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        arm.f_104203_ = 0.0F;
        arm.m_104301_(pose, buffers.m_6299_(RenderType.m_110452_(player.m_108560_())), light, OverlayTexture.f_118083_);
        sleeve.f_104203_ = 0.0F;
        sleeve.m_104301_(pose, buffers.m_6299_(RenderType.m_110473_(player.m_108560_())), light, OverlayTexture.f_118083_);
    }

    /** The player mesh (64x64 skin): the humanoid parts and their overlays, in the host's sizes and places. */
    private static ModelPart playerRoot(boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        float arm = slim ? 3F : 4F;
        part(root, "head", 0, 0, -4F, -8F, -4F, 8F, 8F, 8F, PartPose.f_171404_);
        // Overlays get no cube inflation, so each coincides with the part under it; Minecraft
        // grows the hat by 0.5 and the other overlays by 0.25.
        part(root, "hat", 32, 0, -4F, -8F, -4F, 8F, 8F, 8F, PartPose.f_171404_);
        part(root, "body", 16, 16, -4F, 0F, -2F, 8F, 12F, 4F, PartPose.f_171404_);
        part(root, "jacket", 16, 32, -4F, 0F, -2F, 8F, 12F, 4F, PartPose.f_171404_);
        part(root, "right_arm", 40, 16, -arm + 1F, -2F, -2F, arm, 12F, 4F, PartPose.m_171419_(-5F, slim ? 2.5F : 2F, 0F));
        part(root, "right_sleeve", 40, 32, -arm + 1F, -2F, -2F, arm, 12F, 4F, PartPose.m_171419_(-5F, slim ? 2.5F : 2F, 0F));
        part(root, "left_arm", 32, 48, -1F, -2F, -2F, arm, 12F, 4F, PartPose.m_171419_(5F, slim ? 2.5F : 2F, 0F));
        part(root, "left_sleeve", 48, 48, -1F, -2F, -2F, arm, 12F, 4F, PartPose.m_171419_(5F, slim ? 2.5F : 2F, 0F));
        part(root, "right_leg", 0, 16, -2F, 0F, -2F, 4F, 12F, 4F, PartPose.m_171419_(-1.9F, 12F, 0F));
        part(root, "right_pants", 0, 32, -2F, 0F, -2F, 4F, 12F, 4F, PartPose.m_171419_(-1.9F, 12F, 0F));
        part(root, "left_leg", 16, 48, -2F, 0F, -2F, 4F, 12F, 4F, PartPose.m_171419_(1.9F, 12F, 0F));
        part(root, "left_pants", 0, 48, -2F, 0F, -2F, 4F, 12F, 4F, PartPose.m_171419_(1.9F, 12F, 0F));
        return LayerDefinition.m_171565_(mesh, 64, 64).m_171564_();
    }

    private static void part(PartDefinition root, String name, int u, int v, float x, float y, float z, float w, float h, float d, PartPose pose) {
        root.m_171599_(name, CubeListBuilder.m_171558_().m_171514_(u, v).m_171481_(x, y, z, w, h, d), pose);
    }
}
