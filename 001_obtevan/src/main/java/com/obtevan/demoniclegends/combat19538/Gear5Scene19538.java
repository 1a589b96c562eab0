/*
 * Pure timing and geometry for Gear 5 moves: scene lengths, a smoothstep ease, jump height, fist
 * scale and the fist's world position for a move at a given age, plus cost and cooldown tables.
 * The player side calls these every tick.
 */
package com.obtevan.demoniclegends.combat19538;

import com.obtevan.demoniclegends.update19867.FormScene127;
import com.obtevan.demoniclegends.update19871.NikaScene135;
import com.obtevan.demoniclegends.update19878.NikaArms150;

import net.minecraft.world.phys.Vec3;

public final class Gear5Scene19538 {
    /**
     * A zero length means cast refuses the move.
     */
    public static int length(int move){ return move==26?74:move==29?86:move==30?116:0; }
    /**
     * Smoothstep on a clamped input, e.g. ease(0.25) = 0.0625 × 2.5 = 0.15625.
     */
    public static double ease(double x){ double t=Math.max(0,Math.min(1,x)); return t*t*(3-2*t); }
    public static Vec3 mix(Vec3 from, Vec3 to, double x){ return from.m_165921_(to,Math.max(0,Math.min(1,x))); }

    /**
     * Without the arms override, height eases to a peak of 10 for move 26 or 15 for move 30 over
     * the first 20 ticks.
     */
    public static double jump(int move, double age){ return NikaArms150.active()?NikaArms150.rise(move,age):NikaScene135.jump((move==26?10:move==30?15:0)*ease(age/20)); }

    public static float fistScale(int move, double age){ float base=move==30?(float)(0.4+35.6*ease(age/60)):1.15F; return FormScene127.fist(base); }
    /**
     * The shoulder sits 1.4 up and 0.45 to one side of the horizontal facing. An aim straight
     * overhead gives a zero facing and a centered shoulder.
     */
    public static Vec3 hand(Vec3 pos, Vec3 aim, int side){ Vec3 f=aim.m_82546_(pos).m_82542_(1,0,1).m_82541_(); Vec3 shoulder=pos.m_82520_(f.f_82481_*side*0.45,1.4,-f.f_82479_*side*0.45); return NikaArms150.hand(FormScene127.hand(shoulder,pos),pos,side); }
    /**
     * The context is set before hand so the arms helper sees this move and age. Even slots use
     * side -1.
     */
    public static Vec3 point(int move, double age, Vec3 pos, Vec3 base, Vec3 aim, int slot){ NikaArms150.context(move,age); Vec3 h=hand(pos,aim,slot%2==0?-1:1);
        if(move==22){ Vec3 toward=aim.m_82546_(h); h=h.m_82549_(toward.m_82541_().m_82490_(Math.min(16,toward.m_82553_())*(age<16?ease(age/16):age<44?1:1-ease((age-44)/10)))); return NikaScene135.point(h,move,age,pos,base,aim,slot); }
        if(move==26){ Vec3 sky=base.m_82520_(0,16,0); Vec3 e=age<36?mix(sky,h.m_82520_(0,1.8,0),ease((age-20)/16)):mix(base.m_82520_(0,13.2,0),aim,ease((age-36)/14)); return NikaScene135.point(e,move,age,pos,base,aim,slot); }
        if(move==30){ Vec3 sky=base.m_82520_(0,58,0); Vec3 e=age<64?sky:mix(sky,aim,ease((age-64)/28)); return NikaScene135.point(e,move,age,pos,base,aim,slot); }
        // Jab cycle of 12 ticks, staggered 2 per slot. For age 15 and slot 0, phase is 0.25 and
        // the reach is sin(π/8) ≈ 0.38. Below age 12 Java's remainder is negative, so the hand
        // stays home.
        double phase=((age-12+slot*2)%12)/12.0; return NikaScene135.point(mix(h,aim,Math.max(0,Math.sin(Math.min(1,phase)*Math.PI/2))),move,age,pos,base,aim,slot); }
    public static int cost(int move){ return move==22?250:move==24?600:move==26?500:move==29?900:move==30?1000:0; }
    /**
     * Ticks added to game time at cast; e.g. move 30 waits 400 ticks.
     */
    public static int cooldown(int move){ return move==22?120:move==24?160:move==26?240:move==29?360:move==30?400:0; }
    private Gear5Scene19538(){}
}
