/*
 * Draws each CombatEffect19526 on the client as coloured boxes from EffectShape19526.build, which
 * is fed the effect's kind, clock plus partial tick, direction, focus and variant. Every box uses
 * one white texture, so the vertex colour alone sets the look. The nested Register class binds
 * this renderer to EffectRegistry19526.TYPE when renderers are registered.
 */
package com.obtevan.demoniclegends.update19526.client;

import com.obtevan.demoniclegends.combat19540.client.RogerSpinClient19540;
import com.obtevan.demoniclegends.update19526.CombatEffect19526;
import com.obtevan.demoniclegends.update19526.EffectRegistry19526;
import com.obtevan.demoniclegends.update19526.EffectShape19526;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The effect is drawn only if its distance check passes and its box, widened by 60 blocks on every
 * side, meets the frustum, so large shapes stay visible when the entity itself is off screen. For
 * kind 6 with a clock of 24 or less, the pose moves by the owner's shoulder position minus the
 * effect's position. Box colours are packed ARGB: 0x80FF0000 gives red 255, green 0, blue 0 and
 * alpha 128. Face corners get UVs (0,0), (1,0), (1,1), (0,1), full-bright light 15728880 and an
 * upward normal. Push and pop keep the translation out of later renders.
 */
public final class EffectRenderer19526 extends EntityRenderer<CombatEffect19526>{ private static final ResourceLocation WHITE=new ResourceLocation("demoniclegends","textures/entity/effects19526/white.png"); public EffectRenderer19526(EntityRendererProvider.Context context){super(context);} @Override public boolean m_5523_(CombatEffect19526 effect,Frustum frustum,double x,double y,double z){return effect.m_6783_(effect.m_20275_(x,y,z))&&frustum.m_113029_(effect.m_20191_().m_82400_(60.0));} @Override public ResourceLocation m_5478_(CombatEffect19526 effect){return WHITE;} @Override public void m_7392_(CombatEffect19526 effect,float yaw,float ticks,PoseStack pose,MultiBufferSource buffers,int light){ pose.m_85836_(); /* early Roger spin is drawn from his shoulder */ if(effect.kind()==6&&effect.clock()<=24&&effect.owner()!=null){Vec3 shoulder=RogerSpinClient19540.shoulder(effect.owner(),ticks).m_82546_(effect.m_20318_(ticks));pose.m_85837_(shoulder.f_82479_,shoulder.f_82480_,shoulder.f_82481_);} VertexConsumer out=buffers.m_6299_(RenderType.m_110473_(WHITE)); PoseStack.Pose last=pose.m_85850_(); for(EffectShape19526.Box box:EffectShape19526.build(effect.kind(),effect.clock()+ticks,effect.direction(),effect.focus(),effect.variant())){int c=box.color();for(int[] face:EffectShape19526.FACES)for(int i=0;i<4;i++){double[]p=box.vertices()[face[i]];out.m_252986_(last.m_252922_(),(float)p[0],(float)p[1],(float)p[2]).m_6122_(c>>16&255,c>>8&255,c&255,c>>>24&255).m_7421_(i==1||i==2?1:0,i>=2?1:0).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(last.m_252943_(),0,1,0).m_5752_();}} pose.m_85849_(); } @Mod.EventBusSubscriber(modid="demoniclegends",value=Dist.CLIENT,bus=Mod.EventBusSubscriber.Bus.MOD) public static class Register{@SubscribeEvent public static void renderers(EntityRenderersEvent.RegisterRenderers event){event.registerEntityRenderer(EffectRegistry19526.TYPE,EffectRenderer19526::new);}} }
