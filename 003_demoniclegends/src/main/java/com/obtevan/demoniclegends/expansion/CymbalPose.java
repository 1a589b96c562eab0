/*
 * Builds a mirrored pair of opening or closing hands as named boxes and sends them to a caller's
 * Sink. phase merges idle and charge time onto one timeline. The private emit reads palm
 * visibility, closure and charge from that timeline to spread the hands apart and move the
 * fingers. Each box is given in local units and mapped by Hand, which scales by size and
 * visibility and mirrors x by side.
 */
package com.obtevan.demoniclegends.expansion;

/** Stylized fist pair built from boxes. */
public final class CymbalPose {
    public static final int SKIN=0, KNUCKLE=1, NAIL=2, CREASE=3;
    /**
     * Each hand emits 29 boxes: 4 palm parts, 5 per finger for 4 fingers, and 5 thumb and crease
     * parts; a pair is 58.
     */
    public static final int MAX_BOXES=58;

    public static float size(float cymbalScale){
        // Scale 3.6 gives 2; the result is clamped to [1.25,3], and a non-finite scale falls back
        // to 1.25.
        return Math.max(1.25F,Math.min(3F,Float.isFinite(cymbalScale)?cymbalScale/1.8F:1.25F));
    }

    public static float phase(float idleTime, float chargeAge){
        // Idle time counts up to 10; once charging starts, chargeAge is added past 10, so charge
        // age 5 gives phase 15.
        return chargeAge<0F?Math.min(idleTime,10F):10F+chargeAge;
    }

    /** Palm visibility scaled by how far the fist has closed. */
    public static float reach(float idleTime, float chargeAge){
        float phase=phase(idleTime,chargeAge); return ExpansionPolicy.palm(phase)*(.18F+.82F*ExpansionPolicy.closure(phase));
    }

    public static void emitCharged(float idleTime, float chargeFraction, float chargeAge, float swing, float cymbalScale, Sink sink){
        float phase=phase(idleTime,chargeAge);
        // The charge pull-back fades as the fist closes, so a fully closed fist gets none.
        emit(phase,swing,cymbalScale,ExpansionPolicy.charge(chargeFraction)*(1F-ExpansionPolicy.closure(phase)),sink);
    }

    /** Emits a complete mirrored model; callers supply transform, color, and write. */
    public static void emit(float phase, float swing, float cymbalScale, Sink sink){
        emit(phase,swing,cymbalScale,0F,sink);
    }

    private static void emit(float phase, float swing, float cymbalScale, float charge, Sink sink){
        // Nothing is emitted outside the open interval (0,30) or while the palm is not visible.
        if(!Float.isFinite(phase)||phase<=0F||phase>=30F) return;
        float visibility=ExpansionPolicy.palm(phase); if(visibility<=0F) return;
        float size=size(cymbalScale);
        float knuckleWidth=Math.max(.5F,Math.min(5F,Float.isFinite(swing)?swing:.6F));
        float closure=ExpansionPolicy.closure(phase);
        // unfold is each hand's sideways offset from the centre. With size 1.25, width 0.6,
        // closure 0, no charge and full visibility: 0.3+3.875+0.65 = 4.825, shrinking to 0.65 when
        // fully closed.
        float unfold=((knuckleWidth*.5F+3.1F*size)*(1F-closure)+.52F*size+.8F*size*charge)*visibility;
        for(int side=-1;side<=1;side+=2){
            // Each hand's local z is shifted back 1.25 per unit of charge before scaling.
            Hand hand=new Hand(sink,side,unfold,size,visibility,-1.25F*charge);
            // One broad palm plus four short fingers and a thumb.
            hand.box("palm",SKIN,0,0,-.12F,.94F,2.45F,1.72F);
            hand.box("palm_outer",KNUCKLE,.18F,0,-.16F,.68F,2.18F,1.7F);
            hand.box("heel",SKIN,.03F,-.08F,-1.02F,.82F,1.88F,.58F);
            hand.box("wrist",SKIN,.04F,-.12F,-1.5F,.7F,1.18F,.62F);
            for(int finger=0;finger<4;finger++){
                // Fingers sit 0.55 apart at y 0.825, 0.275, -0.275 and -0.825; the two outer
                // fingers have a shallower base.
                float y=(1.5F-finger)*.55F;
                float root=finger==0||finger==3?.73F:.9F;
                hand.box("finger_"+finger+"_base",SKIN,.01F,y,.89F,.73F,.5F,root);
                // While open, knuckle, tip and nail sit forward by up to 0.25 or 0.45 and pull
                // back as closure reaches 1; the tip and nail also shift inward on x.
                hand.box("finger_"+finger+"_knuckle",KNUCKLE,-.035F,y,1.27F+.25F*(1F-closure),
                        .7F,.49F,.62F);
                hand.box("finger_"+finger+"_tip",SKIN,.01F-.11F*closure,y,1.56F+.45F*(1F-closure),.58F,.46F,.4F);
                hand.box("finger_"+finger+"_nail",NAIL,.3F-.104F*closure,y,1.58F+.45F*(1F-closure),.018F,.29F,.24F);
                hand.box("finger_"+finger+"_crease",CREASE,.325F,y,1.15F,.012F,.31F,.018F);
            }
            hand.box("thumb_pad",SKIN,-.07F,1.18F,-.45F,.76F,.68F,.91F);
            hand.box("thumb_knuckle",KNUCKLE,-.1F,1.46F,.02F,.73F,.64F,.77F);
            hand.box("thumb_tip",SKIN,-.12F,1.48F,.52F,.64F,.56F,.48F);
            hand.box("thumb_nail",NAIL,-.12F,1.768F,.52F,.37F,.015F,.3F);
            hand.box("palm_fold",CREASE,-.478F,.55F,-.39F,.012F,.026F,.52F);
            // Wrist position and size use the same mirroring and shrink with visibility.
            sink.wrist(side,side*(unfold+.04F*size*visibility),-.12F*size*visibility,
                    (-1.5F-1.25F*charge)*size*visibility,.69F*size*visibility);
        }
    }

    public static float[] flatten(float phase){
        float squash=ExpansionPolicy.squash(phase);
        // Squash s stretches x and z by (1-s)*0.16; s 0.5 gives 1.08, 0.5, 1.08.
        return new float[]{1F+(1F-squash)*.16F,squash,1F+(1F-squash)*.16F};
    }

    public static float angle(double y, double x){
        // Non-finite input returns 0 instead of NaN.
        return Double.isFinite(y)&&Double.isFinite(x)?(float)Math.atan2(y,x):0F;
    }

    public interface Sink{
        /**
         * Receives final coordinates already scaled and mirrored; side is -1 or 1.
         */
        void box(String name,int side,int type,float x,float y,float z,float w,float h,float d);
        void wrist(int side,float x,float y,float z,float size);
    }
    private static final class Hand{
        final Sink out; final int side; final float x,size,z;
        /**
         * size here already includes visibility. x is the unfold offset, which box adds unscaled,
         * while z is added in local units before scaling.
         */
        Hand(Sink out,int side,float x,float size,float sx,float z){this.out=out;this.side=side;this.x=x;this.size=size*sx;this.z=z;}
        void box(String name,int type,float localX,float y,float localZ,float w,float h,float d){
            // The whole x is multiplied by side, so both the local x and the unfold flip for the
            // left hand.
            out.box(name,side,type,side*(x+localX*size),y*size,(localZ+z)*size,w*size,h*size,d*size);
        }
    }
    private CymbalPose(){}
}
