/*
 * Draws a flat textured square in place of GUI rendering for weapon items whose mesh is "hammer",
 * and returns whether it drew; false means nothing was emitted.
 */
package com.obtevan.demoniclegends.update19522.client;

import com.obtevan.demoniclegends.LegendWeaponItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class ItemVisuals19522 {
    private static final ResourceLocation ICON = new ResourceLocation(
        "demoniclegends", "textures/item/inventory/hammer.png");

    public static boolean gui(ItemStack stack, ItemDisplayContext context, PoseStack ps,
                              MultiBufferSource bufs, int light, int overlay) {
        if (context != ItemDisplayContext.GUI || !(stack.m_41720_() instanceof LegendWeaponItem weapon) || !"hammer".equals(weapon.mesh)) return false;
        VertexConsumer vc = bufs.m_6299_(RenderType.m_110458_(ICON));
        PoseStack.Pose pose = ps.m_85850_();
        // Each row holds x, y, u and v for one corner, and v runs opposite to y, so the corners at
        // y=0 sample v=1; every vertex sits at z=0.5 with normal (0,0,1).
        float[][] data = {{0,0,0,1},{1,0,1,1},{1,1,1,0},{0,1,0,0}};
        for (float[] c : data) vc.m_252986_(pose.m_252922_(), c[0], c[1], 0.5F).m_6122_(255,255,255,255).m_7421_(c[2], c[3]).m_86008_(overlay).m_85969_(light).m_252939_(pose.m_252943_(), 0,0,1).m_5752_();
        return true;
    }
    private ItemVisuals19522() {}
}
