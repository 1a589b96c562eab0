/*
 * Computes the Bajrang arm: the fist tip, the points behind it, and the shoulder. It then traces a
 * 17-point line from shoulder to wrist and turns each step into tapered boxes. pose hands the work
 * to NikaArms150 whenever that is active.
 */
package com.obtevan.demoniclegends.combat19542;

import com.obtevan.demoniclegends.combat19538.Gear5Scene19538;
import com.obtevan.demoniclegends.update19526.EffectShape19526;
import com.obtevan.demoniclegends.update19868.NikaEffects128;
import com.obtevan.demoniclegends.update19871.NikaScene135;
import com.obtevan.demoniclegends.update19878.NikaArms150;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/** Builds the Bajrang arm: its pose from shoulder to fist and the boxes drawn along it. */
public final class BajrangVisual19542 {
    /**
     * Lengths in model pixels, divided by 16 and multiplied by the fist scale.
     */
    public static final double FRONT_Z=-19.5, WRIST_Z=11, ARM_WIDTH=0.8;
    public record Pose(Vec3 tip,Vec3 origin,Vec3 wrist,Vec3 shoulder,Vec3 direction,float scale){}

    public static Pose pose(double time,Vec3 feet,Vec3 eye,Vec3 ground){
        if(NikaArms150.active()) return NikaArms150.bajrang(time,feet,eye,ground);
        Vec3 tip=Gear5Scene19538.point(30,time,feet,eye,ground,0);
        Vec3 shoulder=shoulder(feet,ground,time);
        // The direction runs from the eye, raised by NikaScene135.jump(58.0), down to the ground
        // point; a near-zero result falls back to straight down.
        Vec3 dir=ground.m_82546_(eye.m_82520_(0,NikaScene135.jump(58.0),0)).m_82541_();
        if(dir.m_82556_()<.01) dir=new Vec3(0,-1,0); float scale=Gear5Scene19538.fistScale(30,time);
        // FRONT_Z is negative, so origin lies behind the tip; at scale 16 it is 19.5 blocks back,
        // and the wrist a further 11.
        Vec3 origin=tip.m_82549_(dir.m_82490_(FRONT_Z/16f*scale));
        return new Pose(tip,origin,origin.m_82549_(dir.m_82490_(-WRIST_Z/16f*scale)),shoulder,dir,scale);
    }

    public static Vec3 shoulder(Vec3 feet,Vec3 ground,double time){
        // The horizontal facing from feet toward ground, or -Z when the two share a column.
        Vec3 front=ground.m_82546_(feet).m_82542_(1,0,1).m_82541_(); if(front.m_82556_()<.01) front=new Vec3(0,0,-1);
        Vec3 right=new Vec3(front.f_82481_,0,-front.f_82479_);
        // The shoulder sinks by up to 0.7 over the ten ticks after t=64.
        double slide=Math.max(0,Math.min(1,(time-64.0)/10));
        // At time 69, slide is 0.5 and the height is 2.55 - 0.35 = 2.2, offset 0.42 to the left of
        // the facing.
        return NikaEffects128.shoulder(feet.m_82549_(right.m_82490_(-.42)).m_82520_(0,2.55-.70*slide,0),feet);
    }

    /**
     * Catmull-Rom form 0.5·(2b + (c−a)u + (2a−5b+4c−d)u² + (−a+3b−3c+d)u³); it passes through b at
     * u=0 and c at u=1.
     */
    private static Vec3 curve(Vec3 a,Vec3 b,Vec3 c,Vec3 d,double u){
        double u2=u*u,u3=u2*u;return b.m_82490_(2).m_82549_(c.m_82546_(a).m_82490_(u)).m_82549_(
            a.m_82490_(2).m_82549_(b.m_82490_(-5)).m_82549_(c.m_82490_(4)).m_82546_(d).m_82490_(u2)
        ).m_82549_(a.m_82490_(-1).m_82549_(b.m_82490_(3)).m_82549_(c.m_82490_(-3)).m_82549_(d).m_82490_(u3)).m_82490_(.5);
    }

    public static List<Vec3> armPoints(Pose pose){
        Vec3 axis=pose.wrist().m_82546_(pose.shoulder()); List<Vec3> out=new ArrayList<>(); out.add(pose.shoulder());
        if(axis.m_82526_(pose.direction())>=0){
            // Wrist lies ahead of the shoulder: a straight arm.
            for(int i=1;i<=16;i++) out.add(pose.shoulder().m_82549_(axis.m_82490_(i/16d))); return out; }
        // Otherwise the arm bends outward around the fist along a spline.
        Vec3 outer=pose.direction().m_82537_(Math.abs(pose.direction().f_82480_)>.95?new Vec3(1,0,0):new Vec3(0,1,0)).m_82541_();
        // At scale 10, arc is 2 (its minimum) and outward is 13.6.
        double arc=Math.max(2,pose.scale()*.20), outward=1.16*pose.scale()+2;
        Vec3[] c={pose.shoulder(),pose.tip().m_82549_(pose.direction().m_82490_(arc)).m_82549_(outer.m_82490_(outward)),
            pose.wrist().m_82546_(pose.direction().m_82490_(arc)).m_82549_(outer.m_82490_(outward)),
            pose.wrist().m_82546_(pose.direction().m_82490_(arc)),pose.wrist()};
        for(int s=0;s<4;s++) for(int j=1;j<=4;j++)
            out.add(curve(c[Math.max(0,s-1)],c[s],c[s+1],c[Math.min(4,s+2)],j/4.0));
        return out;
    }

    public static List<EffectShape19526.Box> arm(Pose pose,double time){
        ArrayList<EffectShape19526.Box> out=new ArrayList<>(); List<Vec3> c=armPoints(pose);
        for(int i=1;i<c.size();i++){
            // The radius stays at the base width until close to the fist: at i=8, (1/2)^8 adds
            // 1/256 of the growth, and at i=16 the whole of it.
            double r=NikaEffects128.width(ARM_WIDTH)+Math.pow(i/16.0,8)
                *Math.max(0,.04375*pose.scale()-NikaEffects128.width(ARM_WIDTH));
            EffectShape19526.segment(out,c.get(i-1),c.get(i),r,r*0.8,-1);
            // The second segment swaps the two radii, so each step tapers both ways.
            EffectShape19526.segment(out,c.get(i-1),c.get(i),r*0.8,r,-1);
        }
        return out;
    }
    private BajrangVisual19542(){}
}
