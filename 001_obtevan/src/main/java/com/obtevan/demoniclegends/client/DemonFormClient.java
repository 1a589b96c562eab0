/*
 * Keeps a client-side table of mobs in demon form, filled by accept with DemonConversion states,
 * and after entities are drawn adds wings and horns to each of them. The render handler looks up
 * each state's entity id in the client level and checks that the UUID still matches. It also skips
 * distant or off-screen mobs, then builds the geometry from coloured boxes placed relative to the
 * camera and scaled by mob height. The table is cleared on logout.
 */
package com.obtevan.demoniclegends.client;

import com.obtevan.demoniclegends.DemonConversion;
import com.obtevan.demoniclegends.LegendEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="demoniclegends",value=Dist.CLIENT)
public final class DemonFormClient{
    /**
     * The id is checked against the UUID at render time, so a different entity holding the same id
     * is not decorated.
     */
    private static final Map<UUID,DemonConversion.State> DEMONS=new HashMap<>();
    /**
     * Only uv (0.5,0.5) of this texture is sampled, so each face gets that one texel multiplied by
     * its vertex colour.
     */
    private static final ResourceLocation WHITE=new ResourceLocation("demoniclegends","textures/entity/blast.png");

    // A negative entity id removes the demon form for that UUID.
    public static void accept(DemonConversion.State s){if(s.id()<0)DEMONS.remove(s.uuid());else DEMONS.put(s.uuid(),s);}
    /**
     * Clearing here keeps states from one connection from being drawn in the next.
     */
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut e){DEMONS.clear();}

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e){
        // The handler runs for every stage of this event; only AFTER_ENTITIES draws.
        if(e.getStage()!=RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        var mc=Minecraft.m_91087_();
        if(mc.f_91073_==null) return;
        Vec3 cam=e.getCamera().m_90583_();
        PoseStack pose=e.getPoseStack();
        MultiBufferSource.BufferSource buffers=mc.m_91269_().m_110104_();
        float pt=e.getPartialTick();
        for(var state:DEMONS.values()){
            Entity entity=mc.f_91073_.m_6815_(state.id());
            if(!(entity instanceof Mob mob)||!mob.m_20148_().equals(state.uuid())||!mob.m_6084_()||mob instanceof LegendEntity||mob.m_20145_()) continue;
            // Squared distances are compared, so this is a 512-block limit without a square root.
            if(mob.m_20182_().m_82557_(cam)>512*512) continue;
            // The box is grown by 1.5 times the mob height so wings sticking out past it are not
            // culled while the body itself is off screen.
            if(!e.getFrustum().m_113029_(mob.m_20191_().m_82400_(mob.m_20206_()*1.5))) continue;
            pose.m_85836_();
            // The pose stack here is relative to the camera, so the interpolated position minus
            // the camera position places the mob.
            pose.m_85837_(Mth.m_14139_(pt,mob.f_19854_,mob.m_20185_())-cam.f_82479_,
                    Mth.m_14139_(pt,mob.f_19855_,mob.m_20186_())-cam.f_82480_,
                    Mth.m_14139_(pt,mob.f_19856_,mob.m_20189_())-cam.f_82481_);
            // The turn uses 180 minus the interpolated body yaw, so the wings follow the body's
            // facing rather than the head.
            pose.m_252781_(Axis.f_252436_.m_252977_(180-Mth.m_14189_(pt,mob.f_20884_,mob.f_20883_)));
            // A mob 3.6 tall gives s=2, while one 0.6 tall gets the floor of 0.5. beat swings
            // between -8 and 8 degrees, with a period of about 52 ticks.
            float s=Math.max(0.5f,mob.m_20206_()/1.8f),beat=(float)Math.sin((mob.f_19797_+pt)*0.12D)*8;
            VertexConsumer wings=buffers.m_6299_(RenderType.m_110458_(WHITE));
            // Wings: a frame bar plus three layers of feathers per side
            for(int side:new int[]{-1,1}){
                pose.m_85836_();
                pose.m_252880_(0.18f*side*s,1.18f*s,0.22f*s);
                pose.m_252781_(Axis.f_252436_.m_252977_(side*(15+beat)));
                pose.m_252781_(Axis.f_252403_.m_252977_(side*12));
                // The frame bar is 1.6*s long, running from -1.6*s to 0 on the left side and from
                // 0 to 1.6*s on the right.
                box(pose,wings,side<0?-1.6f*s:0,0,-0.04f*s,1.6f*s,0.1f*s,0.1f*s,8,4,12);
                for(int layer=0;layer<3;layer++){
                    // Layers have 18, 14 and 10 feathers over spans of 2.25, 2.09 and 1.93 times
                    // s. Their height shrinks by 23% per layer, and each layer sits slightly lower
                    // and further back.
                    int features=18-layer*4;
                    for(int i=0;i<features;i++){
                        // Each feather is centred in its slot: the first of 18 sits at u=1/36.
                        float u=(i+.5f)/features;
                        // The sine arch peaks near u=0.59, so the feathers in mid-wing are the
                        // longest.
                        float x=side*(0.1f+u*(2.25f-layer*.16f))*s,h=(0.3f+0.85f*(float)Math.sin(Math.PI*u*.85))*(1-layer*.23f)*s;
                        pose.m_85836_();
                        pose.m_252880_(x,-.06f*layer*s,-.04f*layer*s);
                        // The fan angle runs from -22 degrees at the root to 36 degrees at the
                        // tip, mirrored per side.
                        pose.m_252781_(Axis.f_252403_.m_252977_(side*(-22+u*58)));
                        float w=.16f*s;
                        // Each feather hangs down from its pivot in four boxes: a body, a lighter
                        // band below it, a dark tip reaching -h, and a thin bright shaft.
                        box(pose,wings,-w/2,-h*.7f,0,w,h*.7f,.055f*s,7+layer*5,5+layer*4,12+layer*6);
                        box(pose,wings,-w*.34f,-h*.9f,.002f*s,w*.68f,h*.24f,.043f*s,10+layer*5,7+layer*4,17+layer*6);
                        box(pose,wings,-w*.16f,-h,.005f*s,w*.32f,h*.14f,.031f*s,6,4,10);
                        box(pose,wings,-.012f*s,-h*.84f,-.008f*s,.024f*s,h*.8f,.018f*s,24,18,34);
                        pose.m_85849_();
                    }
                }
                pose.m_85849_();
            }
            // Horns follow the head rotation relative to the body
            pose.m_85836_();
            pose.m_252880_(0,mob.m_20192_()-.12f*s,0);
            pose.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14177_(Mth.m_14189_(pt,mob.f_20886_,mob.f_20885_)-Mth.m_14189_(pt,mob.f_20884_,mob.f_20883_))));
            for(int side:new int[]{-1,1}) horn(pose,wings,side,s);
            // Two pops balance the horn push and the per-mob push made at the top of the loop; a
            // missing pop would shift every later mob.
            pose.m_85849_(); pose.m_85849_();
        }
    }
    /**
     * Builds a horn as a tube through eight rings. Each row of r holds an x offset mirrored by
     * side, y, z and a ring radius that tapers almost to zero at the tip. Eight quads, one per
     * 45-degree slice, join each pair of neighbouring rings.
     */
    private static void horn(PoseStack pose,VertexConsumer c,int side,float s){
        float[][] r={{.18f,.18f,0,.115f},{.32f,.35f,.03f,.108f},{.49f,.53f,.02f,.093f},{.48f,.72f,-.03f,.076f},{.36f,.85f,-.05f,.061f},{.25f,.8f,-.07f,.048f},{.2f,.9f,-.06f,.027f},{.28f,1.03f,-.04f,.002f}};
        for(int i=0;i<r.length-1;i++) for(int k=0;k<8;k++){
            double a=Math.PI*k/4,b=Math.PI*(k+1)/4; float[] u=r[i],v=r[i+1];
            float[][] q={{side*u[0]+(float)Math.cos(a)*u[3],u[1],u[2]+(float)Math.sin(a)*u[3]},{side*u[0]+(float)Math.cos(b)*u[3],u[1],u[2]+(float)Math.sin(b)*u[3]},{side*v[0]+(float)Math.cos(b)*v[3],v[1],v[2]+(float)Math.sin(b)*v[3]},{side*v[0]+(float)Math.cos(a)*v[3],v[1],v[2]+(float)Math.sin(a)*v[3]}};
            // The horn brightens from (9,6,15) at the base to (21,18,27) at the last segment.
            int shade=9+i*2;
            // 15728880 is the maximum packed light, so the horns ignore world lighting; normals
            // point out along the slice's start angle with a slight upward tilt.
            for(float[] p:q) c.m_252986_(pose.m_85850_().m_252922_(),p[0]*s,p[1]*s,p[2]*s).m_6122_(shade,shade-3,shade+6,255).m_7421_(.5f,.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_((float)Math.cos(a),.2f,(float)Math.sin(a)).m_5752_();
        }
    }
    /**
     * Emits an axis-aligned box from (x,y,z) with extent (dx,dy,dz) as six quads over the eight
     * corners. Every vertex gets the same colour, full light and an upward normal, so the faces
     * are not shaded by direction.
     */
    private static void box(PoseStack pose,VertexConsumer c,float x,float y,float z,float dx,float dy,float dz,int r,int g,int b){
        float[][] v={{x,y,z},{x+dx,y,z},{x+dx,y+dy,z},{x,y+dy,z},{x,y,z+dz},{x+dx,y,z+dz},{x+dx,y+dy,z+dz},{x,y+dy,z+dz}};int[][] faces={{0,3,2,1},{4,5,6,7},{0,4,7,3},{1,2,6,5},{0,1,5,4},{3,7,6,2}};
        for(int[] f:faces) for(int i:f){float[] p=v[i];c.m_252986_(pose.m_85850_().m_252922_(),p[0],p[1],p[2]).m_6122_(r,g,b,255).m_7421_(.5f,.5f).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0,1,0).m_5752_();}
    }
}
