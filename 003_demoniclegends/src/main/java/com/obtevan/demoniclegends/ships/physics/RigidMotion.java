/*
 * Drives a scripted capsize: each step eases the pose towards a tilt of FINAL_TILT in one outward
 * direction and sinks it below targetWater, then stops. capsize runs once, before stepping, to set
 * the direction, turn rate and sink depth from the hull; step keeps previous as the last pose so
 * limitFloor and the non-finite check can restore it.
 */
package com.obtevan.demoniclegends.ships.physics;

public final class RigidMotion{
    public final RigidPose pose=new RigidPose(),previous=new RigidPose();
    public double vx,vy,vz,wp,wr,wy,targetWater; public int age; public boolean sleeping; private boolean configured; private double outwardX=1,outwardZ,depth=18,angularLimit=.018;
    public static final double FINAL_TILT=Math.toRadians(76);public static final int TIP_START=12,FLOOD_START=36,SETTLE_TICK=560;
    public RigidMotion(double x,double waterY,double z,double impulseX,double impulseZ,int side){pose.set(x,waterY,z,0,0,0);previous.set(pose);targetWater=waterY;vx=impulseX*.145;vz=impulseZ*.145;wp=.002*impulseZ;wr=-.002*impulseX;wy=side*.00018;}
    public RigidMotion(){}
    /**
     * Outward follows horizontal velocity, else the current tilt, else stays (1,0); a motion that
     * has not stepped yet also gets a push of .18 that way.
     */
    public void capsize(RigidHull h){if(configured)return;double speed=Math.hypot(vx,vz);if(speed>1.0E-12){outwardX=vx/speed;outwardZ=vz/speed;}else{double n=Math.hypot(pose.roll,pose.pitch);if(n>1.0E-12){outwardX=-pose.roll/n;outwardZ=pose.pitch/n;}} if(age==0){vx=outwardX*.18;vz=outwardZ*.18;}
    // Larger hulls turn more slowly: a 16-cube hull gets .65/(27.7+16), about .0149 per tick.
    angularLimit=Math.min(.022,.65/(Math.sqrt((double)h.sx*h.sx+(double)h.sz*h.sz+(double)h.sy*h.sy)+16));
    // Depth is the top of the fully tilted hull above its pivot plus 3, clamped to 8..160, so once
    // settled the top sits about 3 below targetWater.
    depth=clamp(new RigidPose(0,0,0,0,tiltPitch(FINAL_TILT),tiltRoll(FINAL_TILT)).bounds(new double[]{-h.cx,h.minY-h.water,-h.cz,h.sx-h.cx,h.minY-h.water+h.sy,h.sz-h.cz},false)[4]+3,8,160);configured=true;}
    /**
     * Tilt eases in from tick 12 over 170 ticks and sinking from tick 36 over 350. Unberthed hulls
     * fall at least .06 per tick, and yaw itself is held within plus or minus .04. Motion halts
     * once settled after tick 560, or at tick 900.
     */
    public void step(boolean berthed,boolean reset){previous.set(pose);if(sleeping)return;if(reset){halt();return;}age++;double tilt=FINAL_TILT*smooth((age-TIP_START)/170.0);double finalPitch=tiltPitch(tilt),finalRoll=tiltRoll(tilt);wp=clamp((finalPitch-pose.pitch)*.11,-angularLimit,angularLimit);wr=clamp((finalRoll-pose.roll)*.11,-angularLimit,angularLimit);double waterShift=depth*smooth((age-FLOOD_START)/350.0);double desired=targetWater-waterShift;vy=clamp((desired-pose.y)*.075,-.26,.055);if(!berthed)vy=Math.min(vy,-.06);vx*=.985;vz*=.985;wy*=.960;pose.set(pose.x+clamp(vx,-.18,.18),pose.y+vy,pose.z+clamp(vz,-.18,.18),clamp(pose.yaw+wy,-.04,.04),pose.pitch+wp,pose.roll+wr);if(!pose.finite()){pose.set(previous);halt();return;}if(age>=SETTLE_TICK&&Math.abs(desired-pose.y)<.002&&Math.abs(finalPitch-pose.pitch)+Math.abs(finalRoll-pose.roll)<.002)halt();if(age>=900)halt();}
    public void halt(){sleeping=true;vx=vy=vz=wp=wr=wy=0;}
    /**
     * Call after step: it reverts to the pose from the start of that step when the hull's lowest
     * point comes within one block of floor.
     */
    public void limitFloor(RigidHull h,int floor){double low=pose.bounds(new double[]{-h.cx,h.minY-h.water,-h.cz,h.sx-h.cx,h.minY-h.water+h.sy,h.sz-h.cz},false)[1];if(low<floor+1){pose.set(previous);halt();}}
    // Pitch and roll that tilt the hull by the given angle towards the outward direction.
    private double tiltPitch(double t){return Math.atan2(outwardZ*Math.sin(t),Math.cos(t));} private double tiltRoll(double t){return -Math.asin(clamp(outwardX*Math.sin(t),-1,1));}
    /**
     * Smoothstep 3x^2-2x^3 on the clamped input: 0.5 maps to 0.5, 0.25 to 0.15625.
     */
    private static double smooth(double v){double x=clamp(v,0,1);return x*x*(3-2*x);} static double clamp(double v,double lo,double hi){return Math.max(lo,Math.min(hi,v));}
}
