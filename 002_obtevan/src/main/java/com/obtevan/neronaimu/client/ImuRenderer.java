/*
 * Draws an ImuEntity from a bone rig loaded from custom geometry and motion resources, choosing
 * the base or transformed rig on each frame. render picks one animation clip and time from the
 * entity's state, blends idle, walk and that clip per bone into a nine-value pose, and stores each
 * bone's matrices in the rig's arrays. The mesh is then drawn through the rig's cache or vertex by
 * vertex, and the stored arm and halo matrices place the held weapon, the guard and the effect
 * renderers. Scratch arrays and matrices are fields that every call rewrites.
 */
package com.obtevan.neronaimu.client;

import com.obtevan.demoniclegends.client.FruitFormClient;
import com.obtevan.demoniclegends.client.ImuPlayerAnimations;
import com.obtevan.demoniclegends.client.PentagramRenderer;
import com.obtevan.demoniclegends.upgrade.ImuCycle;
import com.obtevan.demoniclegends.upgrade.ImuUpgrade;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.ImuRigSockets;
import com.obtevan.neronaimu.NemesisEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ImuRenderer extends EntityRenderer<ImuEntity> {
    private static final ResourceLocation TEX = new ResourceLocation("neronaimu", "textures/entity/imu.png");
    private static final ResourceLocation GEO = new ResourceLocation("neronaimu", "models/entity/imu.wgb");
    private static final ResourceLocation MOTION = new ResourceLocation("neronaimu", "models/entity/imu_motion.dlanim");
    /**
     * Per-model data: arm, halo and body are bone indices, or -1 when no bone has that name;
     * positions and normals hold one matrix per bone, indexed like geometry.bones and overwritten
     * on each render.
     */
    private record Rig(ImuGeometry geometry, ImuMotion motion, ResourceLocation texture, Vector3f hand, int arm, int halo, int body,
            Matrix4f[] positions, Matrix3f[] normals, ImuMeshCache mesh) {}
    /**
     * Both rigs are built once in the constructor, and render picks one per call from
     * entity.transformed().
     */
    private final Rig baseRig, formRig;
    /**
     * Scratch vectors for the vertex loop, so drawing a vertex allocates nothing.
     */
    private final Vector3f position = new Vector3f(), normal = new Vector3f();
    private final ImuWeaponRenderer weapons = new ImuWeaponRenderer();
    private final MorningStarHeldRenderer morningStar = new MorningStarHeldRenderer();
    private final SwordGuardRenderer guard = new SwordGuardRenderer();
    /**
     * Pose layout, as the bone loop applies it: 0 to 2 are X, Y and Z rotations in degrees, 3 to 5
     * are pivot offsets, 6 to 8 are scales. The walk field is reached as this.walk because render
     * declares a local String named walk.
     */
    private final float[] idle = new float[9], walk = new float[9], attack = new float[9], pose = new float[9];
    /**
     * Derives the .wgb, _motion.dlanim and .png paths from name. If two bones share a name, the
     * last one's index wins. Any read failure becomes an IllegalStateException, so a missing
     * resource stops the renderer from being built.
     */
    private static Rig loadRig(String name, Vector3f hand){
        try{ResourceManager manager=Minecraft.m_91087_().m_91098_(); ImuGeometry geometry=ImuGeometry.read(manager.m_215593_(new ResourceLocation("neronaimu","models/entity/"+name+".wgb")).m_215507_()); ImuMotion motion=ImuMotion.read(manager.m_215593_(new ResourceLocation("neronaimu","models/entity/"+name+"_motion.dlanim")).m_215507_()); int arm=-1,halo=-1,body=-1; Matrix4f[]positions=new Matrix4f[geometry.bones.size()]; Matrix3f[]normals=new Matrix3f[geometry.bones.size()]; for(int i=0;i<positions.length;i++){positions[i]=new Matrix4f();normals[i]=new Matrix3f(); if(geometry.bones.get(i).name().equals("right_arm"))arm=i; if(geometry.bones.get(i).name().equals("body"))body=i;if(geometry.bones.get(i).name().equals("halo"))halo=i;} return new Rig(geometry,motion,new ResourceLocation("neronaimu","textures/entity/"+name+".png"),hand,arm,halo,body,positions,normals,new ImuMeshCache(geometry));}
        catch(Exception ex){throw new IllegalStateException("Cannot load Imu rig "+name,ex);}
    }
    /**
     * The hand vectors are offsets in arm-bone space where the held item is placed, one per rig.
     */
    public ImuRenderer(EntityRendererProvider.Context ctx){super(ctx);f_114477_=0.92f;baseRig=loadRig("imu",new Vector3f(-0.65625f,1.425f,-0.009375f));formRig=loadRig("imu_transformed",new Vector3f(-0.8174639f,1.2873571f,0f));}
    public ResourceLocation getTextureLocation(ImuEntity entity){return entity.transformed()?formRig.texture():baseRig.texture();}
    /**
     * Delegates to getTextureLocation, so the texture follows the same transformed() check as the
     * rig choice.
     */
    @Override
    public ResourceLocation m_5478_(ImuEntity entity){return getTextureLocation(entity);}
    @Override
    public void m_7392_(ImuEntity entity,float yaw,float partial,PoseStack stack,MultiBufferSource buffers,int light){render(entity,yaw,partial,stack,buffers,light);}
    public void render(ImuEntity entity,float yaw,float partial,PoseStack stack,MultiBufferSource buffers,int light){
        // Avatar entities are drawn only while FruitFormClient reports a player-model pass. When
        // m_20145_ is true the model is skipped and only the base renderer runs.
        if(entity.avatar()&&!FruitFormClient.renderingPlayerModel())return; if(entity.m_20145_()){super.m_7392_(entity,yaw,partial,stack,buffers,light);return;}
        Rig rig=entity.transformed()?formRig:baseRig; ImuGeometry g=rig.geometry(); ImuMotion m=rig.motion(); Matrix4f[]P=rig.positions();Matrix3f[]N=rig.normals();int arm=rig.arm(),halo=rig.halo();
        // Pushes the entity pose: turn by 180 minus body yaw, tilt 16 degrees in flight, scale by
        // modelScale, and, while f_20919_ is above zero, roll 5 degrees per tick capped at 90
        // (f_20919_ 10 with partial 0.5 gives 52.5). transform copies this base matrix before any
        // bone changes it, for the weapon renderers.
        stack.m_85836_(); float bodyYaw=Mth.m_14189_(partial,entity.f_20884_,entity.f_20883_); stack.m_252781_(Axis.f_252436_.m_252977_(180f-bodyYaw)); if(ImuCycle.flight(entity))stack.m_252781_(Axis.f_252529_.m_252977_(-16f)); float scale=entity.modelScale();stack.m_85841_(scale,scale,scale); if(entity.f_20919_>0)stack.m_252781_(Axis.f_252403_.m_252977_(Math.min(90f,(entity.f_20919_+partial)*5f))); Matrix4f transform=new Matrix4f(stack.m_85850_().m_252922_());
        // walkFade is zero in flight or while blocking; otherwise the factor times 4 is capped at
        // 1, so a value of 0.25 or more means full walk.
        float age=entity.renderAge(partial); boolean flight=ImuCycle.flight(entity); float walkFade=(flight||entity.normalBlocking())?0f:Math.min(1f,entity.f_267362_.m_267711_(partial)*4f);

        // The clip chain is checked in priority order, omen first and locomotion last. An avatar's
        // combat clip starting with punch_ or sword_to_ gets the player_ prefix, so punch_1
        // becomes player_punch_1, and all other combat clips get minepiece_. Riding a
        // NemesisEntity replaces the time with 0.6 plus age over 20, so age 40 gives 2.6.
        // guardOrigin is the head bone's y, used by sword clips.
        boolean sword=entity.swordGuard(); boolean combatClip=entity.action()==0&&!sword&&!entity.combatClip().isEmpty(); String walk=ImuPlayerAnimations.walkClip(entity); String action=entity.action()==13||entity.omen()?"omen":sword?"sword_guard":entity.normalBlocking()?"minepiece_guard" :entity.action()==7?"gigantification":entity.nemesis()?"nemesis":entity.morningStar()?"morning_star":entity.swordOfWrath()?"sword_of_wrath":entity.novaEclipse()?"nova_eclipse":entity.shadowStigma()?"shadow_stigma":entity.summoning()?"weapon_summon":combatClip?(entity.avatar()&&(entity.combatClip().startsWith("punch_")||entity.combatClip().startsWith("sword_to_"))?"player_":"minepiece_")+entity.combatClip():ImuPlayerAnimations.locomotionClip(entity,walkFade); float pv = sword ? entity.guardTime(partial) : entity.action()!=0 ? entity.actionTime(partial) : combatClip ? entity.combatTime(partial) : age; if(entity.action()==13)pv=entity.domiPoseTime(partial); if(entity.nemesis()&&entity.m_20202_() instanceof NemesisEntity beast)pv=.6f+(beast.age()+partial)/20f; boolean ready=!(entity.m_21205_().m_41619_()&&(entity.weaponIndex()<0||!entity.summoning())); boolean guardSword=combatClip&&entity.combatClip().startsWith("sword_"); float guardOrigin=0f; if(guardSword) for(ImuGeometry.Bone pivot:g.bones) if(pivot.name().equals("head")){guardOrigin=pivot.y();break;}
        // Parents are read from P, so a parent must come earlier in the list to hold this frame's
        // matrix. Sword clips reparent the limbs and head to bone 0. Appendages keep their idle
        // pose, and the action pose is blended in only when its track exists and the entity is in
        // an active state; avatar combat clips fade in over 0.075, so pv 0.03 gives 0.4. Nova
        // eclipse sets arms to -155 times charge and scales and lifts the halo to the upgrade's
        // radius and height in model units. Only the top wing bone flaps, rolling between -4 and
        // 40 degrees. Each bone turns and scales about its pivot, and sword clips move the root
        // pivot to half the head height and the body pivot to the head height.
        for(int i=0;i<g.bones.size();i++){ImuGeometry.Bone bone=g.bones.get(i);stack.m_85836_();int parent=bone.parent(); if(guardSword&&(bone.name().equals("right_arm")||bone.name().equals("left_arm")||bone.name().equals("head")||bone.name().equals("right_leg")||bone.name().equals("left_leg")))parent=0; if(parent>=0){stack.m_85850_().m_252922_().set(P[parent]);stack.m_85850_().m_252943_().set(N[parent]);} m.sample("idle",bone.name(),age,idle); if(walkFade>0f)m.sample(walk,bone.name(),age,this.walk);else System.arraycopy(idle,0,this.walk,0,9); m.sample(action,bone.name(),pv,attack); for(int k=0;k<9;k++)pose[k]=Mth.m_14179_(walkFade,idle[k],this.walk[k]); boolean rigidAppendage=bone.name().equals("halo")||bone.name().startsWith("tail_")||bone.name().startsWith("cape_")||bone.name().contains("wing")||bone.name().equals("devil_tail")||bone.name().equals("tail_tip")||bone.name().contains("aura");if(rigidAppendage)System.arraycopy(idle,0,pose,0,9); if(entity.novaEclipse()&&bone.name().equals("halo")){System.arraycopy(attack,0,pose,0,9);Quaternionf orbit=new Quaternionf().rotationX((float)Math.toRadians(attack[0])).rotateZ((float)Math.toRadians(idle[2]));Vector3f euler=orbit.getEulerAnglesZYX(new Vector3f());pose[0]=(float)Math.toDegrees(euler.x);pose[1]=(float)Math.toDegrees(euler.y);pose[2]=(float)Math.toDegrees(euler.z);} else if(m.hasTrack(action,bone.name())&&(flight||combatClip||sword||entity.normalBlocking()||entity.action()!=0||(ready&&bone.name().equals("right_arm")))){float combatFade=entity.avatar()&&combatClip?Math.min(1f,pv/0.075f):1f;for(int k=0;k<9;k++)pose[k]=k<3?Mth.m_14189_(combatFade,pose[k],attack[k]):Mth.m_14179_(combatFade,pose[k],attack[k]);} if(bone.name().equals("head")&&!combatClip&&entity.action()==0&&!sword){pose[1]-=Mth.m_14036_(Mth.m_14177_(Mth.m_14189_(partial,entity.f_20886_,entity.f_20885_)-bodyYaw),-5f,5f);pose[0]+=Mth.m_14036_(Mth.m_14179_(partial,entity.f_19860_,entity.m_146909_()),-3f,3f);} if(entity.novaEclipse()){float charge=Math.min(1f,Math.max(0f,entity.actionTime(partial)/.5f));boolean sup=bone.name().equals("right_arm")||bone.name().equals("left_arm");if(sup){pose[0]=-155f*charge;pose[1]=0f;pose[2]=(bone.name().equals("right_arm")?12f:-12f)*charge;} if(bone.name().equals("halo")){float radius=(float)(ImuUpgrade.haloRadius(entity)/(1.2757*entity.modelScale()));pose[6]=pose[7]=pose[8]=radius;pose[4]=(float)(ImuUpgrade.haloHeight(entity)/entity.modelScale()-bone.y());pose[0]=90f;pose[1]=pose[2]=0f;}} if(bone.name().contains("wing")&&(bone.parent()<0||!g.bones.get(bone.parent()).name().contains("wing"))&&flight){float flap=(float)Math.sin(age*7f);pose[2]+=(bone.name().contains("left")?-1:1)*(18f+22f*flap);} float y=bone.y(); if(guardSword){if(bone.name().equals("root"))y=guardOrigin*.5f;else if(bone.name().equals("body"))y=guardOrigin;} stack.m_252880_(bone.x()+pose[3],y+pose[4],bone.z()+pose[5]);stack.m_252781_(Axis.f_252403_.m_252977_(pose[2]));stack.m_252781_(Axis.f_252436_.m_252977_(pose[1]));stack.m_252781_(Axis.f_252529_.m_252977_(pose[0]));stack.m_85841_(pose[6],pose[7],pose[8]);stack.m_252880_(-bone.x(),-y,-bone.z());P[i].set(stack.m_85850_().m_252922_());N[i].set(stack.m_85850_().m_252943_());stack.m_85849_();}
        // The second overlay value is set while f_20916_ or f_20919_ is above zero.
        int overlay=OverlayTexture.m_118093_(OverlayTexture.m_118088_(0),OverlayTexture.m_118096_(entity.f_20916_>0||entity.f_20919_>0));
        // The fallback path runs only when the cache returns false. Vertices are 8 floats:
        // position, UV, normal. The normal is transformed only at every 32nd float, once per four
        // vertices, and reused for the next three. Wing bones and their descendants are skipped
        // out of flight, and bones ending in eyes use fixed light 0xf000f0.
        VertexConsumer vc=buffers.m_6299_(RenderType.m_110458_(rig.texture())); boolean cached=rig.mesh().render(rig.texture(),buffers,P,N,flight,light,overlay); if(!cached)for(int i=0;i<g.bones.size();i++){if(wingBone(g,i)&&!flight)continue; float[]verts=g.bones.get(i).vertices(); int packed=g.bones.get(i).name().endsWith("eyes")?0xf000f0:light; for(int off=0;off<verts.length;off+=8){P[i].transformPosition(position.set(verts[off],verts[off+1],verts[off+2])); if(off%32==0)N[i].transform(normal.set(verts[off+5],verts[off+6],verts[off+7])); vc.m_5483_(position.x,position.y,position.z).m_6122_(255,255,255,255).m_7421_(verts[off+3],verts[off+4]).m_86008_(overlay).m_85969_(packed).m_5601_(normal.x,normal.y,normal.z).m_5752_();}}
        // Needs both the arm and halo bones. The weapon_socket sample reuses the pose array, and
        // when idle or summoning its pitch comes from heldPitch. With no held index, the real
        // main-hand item is drawn at the arm matrix plus the hand offset, scaled 1.5 and pitched
        // -90 degrees.
        if(ready&&!sword&&!entity.nemesis()&&!entity.morningStar()&&arm>=0&&halo>=0){m.sample(action,"weapon_socket",pv,pose); if(entity.action()==0||entity.summoning()){pose[0]=ImuWeaponRenderer.heldPitch(entity);pose[1]=pose[2]=0;} if(ImuWeaponRenderer.heldIndex(entity)>=0)weapons.render(entity,partial,transform,P[arm],P[halo],pose,rig.hand(),buffers,light,overlay);else{stack.m_85836_();stack.m_85850_().m_252922_().set(P[arm]);stack.m_85850_().m_252943_().set(N[arm]);stack.m_252880_(rig.hand().x,rig.hand().y,rig.hand().z);stack.m_85841_(1.5f,1.5f,1.5f);stack.m_252781_(Axis.f_252529_.m_252977_(-90f));Minecraft.m_91087_().m_91291_().m_269491_(entity,entity.m_21205_(),ItemDisplayContext.THIRD_PERSON_RIGHT_HAND,false,stack,buffers,entity.m_9236_(),light,overlay,entity.m_19879_());stack.m_85849_();}}
        if(entity.morningStar())morningStar.render(entity,partial,transform,buffers,light);
        // The two renderGuard calls differ only by the boolean flag and both need a halo bone. For
        // action 13 the pentagram sits at the omen palm, shifted along z by 1 over modelScale to
        // undo the model scale, and spins at actionTime times 20. The last pop balances the push
        // before the base renderer runs.
        if(sword){guard.render(entity,partial,transform,m,buffers,light);if(halo>=0){weapons.renderGuard(entity,partial,transform,P[halo],m,true,buffers,light,overlay);weapons.renderGuard(entity,partial,transform,P[halo],m,false,buffers,light,overlay);}} if(entity.action()==13){Vector3f palm=ImuRigSockets.handLocal(entity,true,"omen",entity.domiPoseTime(partial));palm.z-=1f/entity.modelScale();stack.m_85836_();stack.m_252880_(palm.x,palm.y,palm.z);stack.m_252781_(Axis.f_252529_.m_252977_(90f));PentagramRenderer.draw(stack,buffers,.5f/entity.modelScale(),entity.actionTime(partial)*20f,120f);stack.m_85849_();} stack.m_85849_(); super.m_7392_(entity,yaw,partial,stack,buffers,light);
    }
    // Walks up the parent chain (bounded by the bone count) looking for a wing ancestor.
    private static boolean wingBone(ImuGeometry g,int i){for(int steps=0;i>=0&&steps<g.bones.size();steps++,i=g.bones.get(i).parent())if(g.bones.get(i).name().contains("wing"))return true;return false;}
}
