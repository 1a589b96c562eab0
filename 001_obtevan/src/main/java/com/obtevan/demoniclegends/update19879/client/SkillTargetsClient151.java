/*
 * Gives the tracker entity a client renderer with an empty render override, so nothing of it
 * appears in the world while AbilityHud151 can still show its health.
 */
package com.obtevan.demoniclegends.update19879.client;

import com.obtevan.demoniclegends.update19879.SkillCastEntity151;
import com.obtevan.demoniclegends.update19879.SkillRegistry151;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Registers a renderer that draws nothing for the invisible skill target entity. */
@Mod.EventBusSubscriber(modid = "demoniclegends",
value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class SkillTargetsClient151 {
@SubscribeEvent
public static void register(EntityRenderersEvent.RegisterRenderers event) {
// Reads SkillRegistry151.TYPE, so the entity type must already be registered when renderers are
// registered.
event.registerEntityRenderer(SkillRegistry151.TYPE, Empty::new);
}

private static final class Empty
extends EntityRenderer<SkillCastEntity151> {
Empty(EntityRendererProvider.Context context) { super(context); }
/**
 * A texture location is required, but the empty render below never draws with it.
 */
@Override public ResourceLocation m_5478_(SkillCastEntity151 entity) {
return new ResourceLocation("minecraft", "textures/misc/white.png");
}
/**
 * The empty body replaces the base renderer's drawing, so the tracker's custom name is not drawn
 * in the world either.
 */
@Override public void m_7392_(SkillCastEntity151 entity, float yaw, float partial,
PoseStack stack, MultiBufferSource source, int light) {}
}

private SkillTargetsClient151() {}
}
