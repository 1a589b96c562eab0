/*
 * Builds an arm as a bent chain of oriented boxes from shoulder to hand. point evaluates a cubic
 * curve whose control points depend on the arm's length and side. emit samples that curve at 14
 * steps, sending one box per non-degenerate step plus two cube joins to the caller's Sink. Radii
 * taper from shoulder to wrist through an easing of each segment's midpoint.
 */
package com.obtevan.demoniclegends.expansion;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Expanded-arm shape as a chain of boxes along a bent curve. */
public final class CymbalArmPose {
    /**
     * The 14 segments plus the shoulder and wrist joins give at most 16 boxes per call.
     */
    public static final int SEGMENTS = 14;
    public static final int MAX_BOXES = 16;

    public record Point(float x, float y, float z) {
        Point add(float dx, float dy, float dz){ return new Point(x+dx,y+dy,z+dz); }
    }

    /**
     * Center position, size along local axes, and rotation as quaternion components; the joins use
     * the identity rotation (0,0,0,1).
     */
    public record Box(String name, int side, float x, float y, float z,
                      float w, float h, float d,
                      float qx, float qy, float qz, float qw){}

    public interface Sink { void box(Box box); }

    /** Point at t on the cubic curve from a to b, bent outward by side. */
    public static Point point(Point a, Point b, int side, float t){
        // With span 5, flare is 0.8, so the first control point sits 0.8 toward side's sign, and
        // the second is pulled back 0.9 on z. Flare is clamped to [0.18,1.2] and the pull-back to
        // [0.12,1.25].
        float dx=b.x-a.x, dy=b.y-a.y, dz=b.z-a.z;
        float span=(float)Math.sqrt(dx*dx+dy*dy+dz*dz);
        float flare=Math.min(1.2F,Math.max(.18F,span*.16F));
        Point c1=a.add(side*flare,.08F,-.12F);
        Point c2=b.add(side*.1F,.04F,-Math.min(1.25F,Math.max(.12F,span*.18F)));
        float u=1-t, ux=u*u*u*a.x+3*u*u*t*c1.x+3*u*t*t*c2.x+t*t*t*b.x;
        float uy=u*u*u*a.y+3*u*u*t*c1.y+3*u*t*t*c2.y+t*t*t*b.y;
        float uz=u*u*u*a.z+3*u*u*t*c1.z+3*u*t*t*c2.z+t*t*t*b.z;
        return new Point(ux,uy,uz);
    }

    /** Segments overlap so the joints stay closed. */
    public static void emit(int side, Point shoulder, Point hand,
                            float shoulderRadius, float wristRadius, Sink sink){
        // Non-finite or non-positive input yields no boxes at all; valid radii are then clamped to
        // [0.08,2] and [0.001,3].
        if(!finite(shoulder)||!finite(hand)||!Float.isFinite(shoulderRadius)||!Float.isFinite(wristRadius)) return;
        if(shoulderRadius<=0||wristRadius<=0) return;
        shoulderRadius=Math.max(.08F,Math.min(2F,shoulderRadius));
        wristRadius=Math.max(.001F,Math.min(3F,wristRadius));
        Point previous=shoulder;
        for(int i=0;i<SEGMENTS;i++){
            float t=(i+1F)/SEGMENTS, middle=(i+.5F)/SEGMENTS;
            Point next=point(shoulder,hand,side,t);
            float dx=next.x-previous.x, dy=next.y-previous.y, dz=next.z-previous.z;
            float length=(float)Math.sqrt(dx*dx+dy*dy+dz*dz);
            // Steps shorter than 1e-5 are skipped so the direction is never normalized by a
            // near-zero length.
            if(length>1e-5F){
                float radius=shoulderRadius+(wristRadius-shoulderRadius)*ExpansionPolicy.smooth(middle);
                // Rotates the box's +Y axis onto the step direction; the extra 1.2 times radius in
                // length makes neighbouring boxes overlap.
                Quaternionf p=new Quaternionf().rotationTo(new Vector3f(0,1,0),
                        new Vector3f(dx/length,dy/length,dz/length));
                sink.box(new Box("arm_"+i,side,(previous.x+next.x)*.5F,
                        (previous.y+next.y)*.5F,(previous.z+next.z)*.5F,
                        radius,length+1.2F*radius,radius,p.x,p.y,p.z,p.w));
            }
            previous=next;
        }
        // Joins sit exactly on the endpoints, the shoulder cube 4% larger than its radius.
        sink.box(new Box("shoulder_join",side,shoulder.x,shoulder.y,shoulder.z,
                shoulderRadius*1.04F,shoulderRadius*1.04F,shoulderRadius*1.04F,0,0,0,1));
        sink.box(new Box("wrist_join",side,hand.x,hand.y,hand.z,
                wristRadius,wristRadius,wristRadius,0,0,0,1));
    }

    private static boolean finite(Point point){
        return point!=null&&Float.isFinite(point.x)&&Float.isFinite(point.y)&&Float.isFinite(point.z);
    }

    private CymbalArmPose(){}
}
