/*
 * Draws a blast entity through PlayerBlastVisuals: a negative impactAge is drawn as a sphere of
 * radius 12 at full opacity, and from age zero on it grows and fades.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.NidhoggBlast;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class BlastRenderer extends EntityRenderer<NidhoggBlast> {
    public BlastRenderer(EntityRendererProvider.Context ctx){super(ctx);}
    @Override public ResourceLocation m_5478_(NidhoggBlast e){return EnergyOrbRenderer.TEX;}

    @Override
    public void m_7392_(NidhoggBlast e,float yaw,float pt,PoseStack s,MultiBufferSource b,int light){
        float impact=e.impactAge(pt);
        // At impact age 0.325 the radius is 12+0.325*90=41.25 and alpha is 1-0.325/0.65=0.5; from
        // age 0.65 on, alpha stays at 0.
        float radius=impact<0?12:(12+impact*90);
        float alpha=impact<0?1:Math.max(0,1-impact/0.65f);
        PlayerBlastVisuals.render(s,b,radius,(e.f_19797_+pt)*0.11f,alpha,impact>=0,e);
        super.m_7392_(e,yaw,pt,s,b,light);
    }
}
