/*
 * Computes a local socket offset for a numbered index, swayed by a phase-driven pitch and yaw
 * unless close is set.
 */
package com.obtevan.demoniclegends.thorns;

import net.minecraft.world.phys.Vec3;

/**
 * For index 1 with close set, pitch and yaw are zero, giving (0, 48, -83.3) and then (0, 2.88,
 * -4.998) after the 0.06 scale. look's sway amplitude is 3 degrees for pitch and 9 for yaw.
 */
public final class ThornSnakePose19539{private ThornSnakePose19539(){}public static Vec3 socket(int index,double phase,boolean close){double x=(index-1)*31.0,y=index==1?50.0:62.0,pitch=Math.toRadians(close?0.0:look(index,phase,true)),yaw=Math.toRadians(close?0.0:look(index,phase,false));double py=-2.0,pz=-39.3,yLocal=py*Math.cos(pitch)-pz*Math.sin(pitch),zLocal=py*Math.sin(pitch)+pz*Math.cos(pitch),finalX=x+zLocal*Math.sin(yaw),finalY=y+yLocal,finalZ=-44.0+zLocal*Math.cos(yaw);return new Vec3(finalX*0.06,finalY*0.06,finalZ*0.06);}/* Interpolated sine sway over four quarter-turn keyframes per 80 ticks. */public static double look(int index,double phase,boolean pitch){double time=phase/20.0%4.0;int frame=(int)time;double offset=index*(pitch?0.8:0.7),from=Math.sin(frame*Math.PI/2.0+offset),to=Math.sin((frame+1)*Math.PI/2.0+offset);return(from+(to-from)*(time-frame))*(pitch?3.0:9.0);}}
