/*
 * Draws an ice shell as a tinted textured box centered on the entity, with its base at the
 * entity's feet. The width and height come from the synced shell size. Four sides and a top are
 * drawn, with no bottom face.
 */
package com.obtevan.demoniclegends.upgrade;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public final class IcePrisonRenderer extends EntityRenderer<IcePrison>{
    private static final ResourceLocation TEX=new ResourceLocation("demoniclegends","textures/entity/ragnir_ice.png");
    public IcePrisonRenderer(EntityRendererProvider.Context context){super(context);}
    @Override public ResourceLocation m_5478_(IcePrison entity){return TEX;}
    @Override public void m_7392_(IcePrison entity,float yaw,float partialTick,PoseStack stack,MultiBufferSource buffer,int light){
        // The width is halved because the box spans from -w to +w around the center.
        float w=entity.width()*0.5F,h=entity.height();VertexConsumer c=buffer.m_6299_(RenderType.m_110467_(TEX));Matrix4f m=stack.m_85850_().m_252922_();
        face(c,m,new float[][]{{-w,0,-w},{w,0,-w},{w,h,-w},{-w,h,-w}},0,0,-1,light);
        face(c,m,new float[][]{{w,0,w},{-w,0,w},{-w,h,w},{w,h,w}},0,0,1,light);
        face(c,m,new float[][]{{-w,0,w},{-w,0,-w},{-w,h,-w},{-w,h,w}},-1,0,0,light);
        face(c,m,new float[][]{{w,0,-w},{w,0,w},{w,h,w},{w,h,-w}},1,0,0,light);
        face(c,m,new float[][]{{-w,h,-w},{w,h,-w},{w,h,w},{-w,h,w}},0,1,0,light);
        super.m_7392_(entity,yaw,partialTick,stack,buffer,light);
    }
    private static void face(VertexConsumer c,Matrix4f m,float[][] p,float nx,float ny,float nz,int light){
        // Vertices are sent from index 3 down to 0, the reverse of each array's corner order. This
        // maps u from 0 to 1 across the face and v from 0 at the base to 1 at the top, and applies
        // a light blue tint with alpha 165.
        for(int i=3;i>=0;i--){float[]v=p[i];c.m_252986_(m,v[0],v[1],v[2]).m_6122_(170,223,255,165).m_7421_(i==1||i==2?1:0,i>1?1:0).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_5601_(nx,ny,nz).m_5752_();}
    }
}
