/*
 * Draws items whose Item is a LegendWeaponItem by feeding the vertices of a model file straight
 * into a buffer. ItemVisuals19522.gui gets the first chance to handle the stack. Each model is
 * parsed once per mesh name and kept in the geometry map for the life of the renderer.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.LegendWeaponItem;
import com.obtevan.demoniclegends.update19522.client.ItemVisuals19522;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class LegendItemRenderer extends BlockEntityWithoutLevelRenderer {
	private final Map<String, Geometry> geometry = new HashMap<>();

	public LegendItemRenderer() {
		super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
	}

	@Override
	public void m_108829_(ItemStack stack, ItemDisplayContext mode, PoseStack pose, MultiBufferSource source, int light, int overlay) {
		if (ItemVisuals19522.gui(stack, mode, pose, source, light, overlay)) return;
		if (!(stack.m_41720_() instanceof LegendWeaponItem legend)) return;
		// If loading throws, computeIfAbsent stores nothing, so the read is tried again (and fails
		// again) on the next frame; the wrapped exception carries the mesh name.
		Geometry model = geometry.computeIfAbsent(legend.mesh, name -> {
			try {
				return Geometry.read(Minecraft.m_91087_().m_91098_().m_215593_(new ResourceLocation("demoniclegends", "models/entity/" + name + ".wgb")).m_215507_());
			} catch (Exception exception) {
				throw new IllegalStateException(name, exception);
			}
		});
		pose.m_85836_();
		// Shifts the origin by half a block on each axis inside a push/pop pair, so the caller's
		// pose is left unchanged afterwards.
		pose.m_85837_(.5, .5, .5);
		VertexConsumer buffer = source.m_6299_(RenderType.m_110458_(new ResourceLocation("demoniclegends", "textures/item/" + legend.mesh + ".png")));
		for (Geometry.Bone bone : model.bones)
			for (int i = 0; i < bone.vertices().length; i += 8) {
				float[] vertex = bone.vertices();
				buffer.m_252986_(pose.m_85850_().m_252922_(), vertex[i], vertex[i + 1], vertex[i + 2]).m_6122_(255, 255, 255, 255)
						.m_7421_(vertex[i + 3], vertex[i + 4]).m_86008_(overlay).m_85969_(light)
						.m_252939_(pose.m_85850_().m_252943_(), vertex[i + 5], vertex[i + 6], vertex[i + 7]).m_5752_();
			}
		pose.m_85849_();
	}
}
