/*
 * Position plus yaw, pitch and roll, with the rotation matrix m rebuilt on each set so the
 * transform methods stay in step with the fields. world maps hull-local points out, local maps
 * them back using the transpose, and bounds gives the axis-aligned box around a rotated box in
 * either direction.
 */
package com.obtevan.demoniclegends.ships.physics;

public final class RigidPose { public double x,y,z,yaw,pitch,roll; private final double[] m=new double[9];
    public RigidPose(){set(0,0,0,0,0,0);} public RigidPose(double x,double y,double z,double yaw,double pitch,double roll){set(x,y,z,yaw,pitch,roll);}
    /**
     * m is row-major; assign through set, since writing the angle fields directly leaves m stale.
     */
    public RigidPose set(double x,double y,double z,double yaw,double pitch,double roll){this.x=x;this.y=y;this.z=z;this.yaw=yaw;this.pitch=pitch;this.roll=roll;double cy=Math.cos(yaw),sy=Math.sin(yaw),cp=Math.cos(pitch),sp=Math.sin(pitch),cr=Math.cos(roll),sr=Math.sin(roll);m[0]=cy*cr+sy*sp*sr;m[1]=-cy*sr+sy*sp*cr;m[2]=sy*cp;m[3]=cp*sr;m[4]=cp*cr;m[5]=-sp;m[6]=-sy*cr+cy*sp*sr;m[7]=sy*sr+cy*sp*cr;m[8]=cy*cp;return this;}
    public RigidPose set(RigidPose p){return set(p.x,p.y,p.z,p.yaw,p.pitch,p.roll);} public double[] world(double lx,double ly,double lz){return new double[]{x+m[0]*lx+m[1]*ly+m[2]*lz,y+m[3]*lx+m[4]*ly+m[5]*lz,z+m[6]*lx+m[7]*ly+m[8]*lz};}
    /**
     * The transpose inverts a pure rotation, so local applied to the result of world returns the
     * original point up to rounding.
     */
    public double[] local(double wx,double wy,double wz){double dx=wx-x,dy=wy-y,dz=wz-z;return new double[]{m[0]*dx+m[3]*dy+m[6]*dz,m[1]*dx+m[4]*dy+m[7]*dz,m[2]*dx+m[5]*dy+m[8]*dz};}
    // Transforms a box (min xyz, max xyz) and returns the enclosing axis-aligned box; world=true maps world to local.
    public double[] bounds(double[] b,boolean world){double cx=(b[0]+b[3])*.5,cy=(b[1]+b[4])*.5,cz=(b[2]+b[5])*.5,ex=(b[3]-b[0])*.5,ey=(b[4]-b[1])*.5,ez=(b[5]-b[2])*.5,px,py,pz,ox,oy,oz;if(world){double dx=cx-x,dy=cy-y,dz=cz-z;px=m[0]*dx+m[3]*dy+m[6]*dz;py=m[1]*dx+m[4]*dy+m[7]*dz;pz=m[2]*dx+m[5]*dy+m[8]*dz;ox=Math.abs(m[0])*ex+Math.abs(m[3])*ey+Math.abs(m[6])*ez;oy=Math.abs(m[1])*ex+Math.abs(m[4])*ey+Math.abs(m[7])*ez;oz=Math.abs(m[2])*ex+Math.abs(m[5])*ey+Math.abs(m[8])*ez;}else{px=x+m[0]*cx+m[1]*cy+m[2]*cz;py=y+m[3]*cx+m[4]*cy+m[5]*cz;pz=z+m[6]*cx+m[7]*cy+m[8]*cz;ox=Math.abs(m[0])*ex+Math.abs(m[1])*ey+Math.abs(m[2])*ez;oy=Math.abs(m[3])*ex+Math.abs(m[4])*ey+Math.abs(m[5])*ez;oz=Math.abs(m[6])*ex+Math.abs(m[7])*ey+Math.abs(m[8])*ez;}return new double[]{px-ox,py-oy,pz-oz,px+ox,py+oy,pz+oz};}
    public boolean finite(){return Double.isFinite(x)&&Double.isFinite(y)&&Double.isFinite(z)&&Double.isFinite(yaw)&&Double.isFinite(pitch)&&Double.isFinite(roll);}
}
