/*
 * Pure animation and scaling math: smoothstep easing, hand and arc paths keyed on age in ticks,
 * and charge-based damage and push values.
 */
package com.obtevan.demoniclegends.kid;

import net.minecraft.world.phys.Vec3;

/** Small pure math; never touches Minecraft entity state. */
public final class KidKinematics {
    public static double clamp(double v){return Math.max(0,Math.min(1,v));}
    /**
     * Smoothstep on the clamped input; .25 eases to .15625 and .5 stays .5.
     */
    public static double smooth(double p){p=clamp(p);return p*p*(3-2*p);}
    /**
     * sign mirrors the right hand to negative x. VISE moves from ready to 4 blocks beside the
     * target by tick 12, in to .6 by 22, holds until 30, and is back by 42. SLAM, left hand only,
     * reaches the target by 12, rises 3.6 by 24, holds to 44, drops by 52, holds to 58 and returns
     * by 72. Negative smooth arguments clamp to 0, which produces the holds.
     */
    public static Vec3 hand(int move,float age,boolean right,Vec3 target){double sign=right?-1:1;Vec3 ready=new Vec3(4.2*sign,4.8,1.4);if(move==KidMove.VISE.ordinal()){Vec3 a=target.m_82520_(4*sign,0,0),b=target.m_82520_(.6*sign,0,0);return age<12?ready.m_165921_(a,smooth(age/12)):age<22?a.m_165921_(b,smooth((age-12)/10)):b.m_165921_(ready,smooth((age-30)/12));}if(move==KidMove.SLAM.ordinal()&&!right){Vec3 top=target.m_82520_(0,3.6,0);return age<12?ready.m_165921_(target,smooth(age/12)):age<24?target.m_165921_(top,smooth((age-12)/12)):age<44?top:age<52?top.m_165921_(target,smooth((age-44)/8)):target.m_165921_(ready,smooth((age-58)/14));}return ready;}
    public static Vec3 gibson(float age,Vec3 a,Vec3 b,boolean slam){Vec3 c=a.m_82520_(0,slam?4:2.8,0);return age<12?a.m_165921_(c,smooth(age/12)):age<24?c.m_165921_(b,smooth((age-12)/12)):b;}
    /**
     * The charge ratio is capped at 1; RAIL charged 30 of 60 ticks gives 7+8*.5=11.
     */
    public static float chargeDamage(KidMove m,int ticks){float p=(float)clamp((double)ticks/m.maxCharge());return m==KidMove.RAIL?7+8*p:m==KidMove.GIBSON?36+14*p:18+8*p;}
    public static double repelPush(int ticks){return 1.2+.7*clamp(ticks/30.0);}
    public static float assembly(float age,float duration){return (float)smooth(age/duration);}
    private KidKinematics(){}
}
