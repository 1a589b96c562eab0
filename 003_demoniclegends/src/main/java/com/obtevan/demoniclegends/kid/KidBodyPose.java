/*
 * Chooses arm angles for Kid while one of his constructs is active. construct scans a 20-block box
 * for a construct with the owner's id, phase other than 2, and model 0–4 or 9. arm turns that
 * construct into an angle, or NaN when there is none. adjust writes finite angles into the arm
 * bones only.
 */
package com.obtevan.demoniclegends.kid;

import com.obtevan.demoniclegends.LegendEntity;

import net.minecraft.world.entity.LivingEntity;

/** Arm pose overrides for Kid while one of his constructs is active. */
public final class KidBodyPose {
    /**
     * Returns the first match in the list order, or null when none matches.
     */
    public static KidConstruct construct(LivingEntity owner){
        for(KidConstruct construct:owner.m_9236_().m_6443_(KidConstruct.class,
                owner.m_20191_().m_82400_(20D),
                candidate->candidate.ownerId()==owner.m_19879_()&&candidate.phase()!=2&&(
                        candidate.model()<=4||candidate.model()==9)))return construct;
        return null;
    }

    public static float arm(LivingEntity owner,boolean left){
        KidConstruct construct=construct(owner);
        if(construct==null)return Float.NaN;
        // Model 1 holds the arm at -125 until life reaches 30, then drops to 0. Model 3 sets both
        // arms to -35.
        if(construct.model()==1)return construct.life(0F)<30F?-125F:0F;
        if(construct.model()==3)return -35F;
        if(left&&construct.model()!=4)return 0F;
        // The arm rises from -125 toward -80 as smooth goes from 0 to 1 over 24 ticks of age.
        if(construct.model()==0&&construct.phase()==1)
            return -125F+45F*(float)KidKinematics.smooth(construct.age(0F)/24F);
        return -80F;
    }

    public static void adjust(String bone,LegendEntity entity,float[] rotation,float partialTick){
        if(!KidController.kid(entity)||(!bone.equals("right_arm")&&!bone.equals("left_arm")))return;
        float requested=arm(entity,bone.equals("left_arm"));
        // NaN leaves the bone untouched. Otherwise the angle replaces the first axis and the other
        // two are zeroed.
        if(Float.isFinite(requested)){rotation[0]=requested;rotation[1]=0F;rotation[2]=0F;}
    }

    private KidBodyPose(){}
}
