/*
 * Client-side hook for drawing an elder model's held item. hidesWeapon picks unarmed models by
 * namespace and exact path. held returns true when it has dealt with the main-hand item itself, by
 * hiding or drawing it, and false when it leaves it to the caller. For the griffon it follows the
 * right_arm bone's matrix from the supplied pose and scales by model height.
 */
package com.obtevan.demoniclegends.standalone;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Set;

import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Hides held weapons of unarmed elder models and places Garling's griffon in the right hand. */
public final class ElderModelVisuals {
    private static final Set<String> UNARMED = Set.of(
            "saturn", "warcury", "marcus_mars", "ju_peter");
    private static final ResourceLocation GARLING = new ResourceLocation("demoniclegends", "garling");
    private static final ResourceLocation GRIFFON = new ResourceLocation("minepiece", "griffon");

    /**
     * Paths must match exactly under demoniclegends, so variants such as ju_peter_beast are not
     * matched.
     */
    public static boolean hidesWeapon(ResourceLocation id) {
        return id != null && id.m_135827_().equals("demoniclegends") && UNARMED.contains(id.m_135815_());
    }

    static boolean held(Mob mob, ModelGeometry g, ModelPose pose,
                        PoseStack poseStack, MultiBufferSource buffers, int light,
                        ItemInHandRenderer renderer) {
        ResourceLocation id = EntityType.m_20613_(mob.m_6095_());
        if (hidesWeapon(id)) return true;
        if (!GARLING.equals(id)) return false;
        ItemStack stack = mob.m_21205_();
        // Garling with an empty main hand draws nothing and still reports the item as handled.
        if (stack.m_41619_()) return true;
        // Any other item in Garling's hand is left to the caller.
        if (!GRIFFON.equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_()))) return false;
        int hand = g.boneIndex("right_arm");
        // Geometry without a right_arm bone also falls back to the caller.
        if (hand < 0) return false;
        // Scale follows model height in steps of 32 units, with a floor of 1: a model 64 units
        // tall gives 2, so the item is scaled by 32.
        float height = Math.max(1f, (g.max[1] - g.min[1]) / 32f);
        poseStack.m_85836_();
        // The finally block pops the pushed pose even if rendering throws, which keeps the stack
        // balanced for what is drawn after.
        try {
            poseStack.m_252931_(pose.matrices[hand]);
            // Move the item onto the right arm bone and orient it in the hand.
            poseStack.m_252880_(6.0F, 14.0F, 0.0F);
            poseStack.m_85841_(16.0F * height, 16.0F * height, 16.0F * height);
            poseStack.m_252781_(Axis.f_252403_.m_252977_(180.0F));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0F));
            poseStack.m_252880_(0.022248745F, 0.57065123F, 1.3738871e-05F);
            renderer.m_269530_(mob, stack, ItemDisplayContext.NONE, false, poseStack, buffers, light);
        } finally {
            poseStack.m_85849_();
        }
        return true;
    }
    private ElderModelVisuals() {}
}
