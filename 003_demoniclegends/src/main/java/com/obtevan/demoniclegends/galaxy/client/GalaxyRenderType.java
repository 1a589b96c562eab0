/*
 * Extends RenderType so that smooth can use the protected composite-state shards and m_173215_;
 * smooth builds a quad render type named newera_galaxy_smooth around the given texture.
 */
package com.obtevan.demoniclegends.galaxy.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

public final class GalaxyRenderType extends RenderType {

	private GalaxyRenderType() {
		super("newera_galaxy_smooth", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, true, true,
				() -> {
				}, () -> {
				});
	}

	/**
	 * Every caller in these files builds its types once into static fields, not once per frame.
	 */
	public static RenderType smooth(ResourceLocation texture) {
		return RenderType.m_173215_("newera_galaxy_smooth", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS,
				256, true, true, CompositeState.m_110628_().m_173292_(f_173066_)
						.m_173290_(new RenderStateShard.TextureStateShard(texture, true, false))
						.m_110685_(f_110139_).m_110671_(f_110152_)
						.m_110677_(f_110154_).m_110687_(f_110115_).m_110661_(f_110110_)
						.m_110691_(false));
	}
}
