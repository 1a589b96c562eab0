/*
 * Builds the visuals for the three Loki moves as coloured vertices pushed into a Sink in groups of
 * four. emit chooses what to draw from the move and the age in seconds. It places charge-up
 * effects around (wx,wy,wz) and impact effects at (x,y,z), and it builds them from the ring, line,
 * bolt and column shapes.
 */
package com.obtevan.demoniclegends;

public final class LokiVideoScene {
    public static final int MAX_VERTICES = 16384;

    public interface Sink {void vertex(float x,float y,float z,int r,int g,int b,float a);}

    /**
     * Clamps alpha into 0..1.
     */
    private static void addVertex(Sink sink, double x, double y, double z, int r, int g, int b, double a) {sink.vertex((float)x,(float)y,(float)z,r,g,b,(float)Math.max(0,Math.min(1,a)));}
    /**
     * Draws 64 segments of four vertices each, 256 in total. The inner edge at r has alpha a and
     * the outer edge at r+w has alpha 0, so the band fades outward.
     */
    private static void ring(Sink sink,double cx,double y,double cz,double r,double w,int red,int green,int blue,double a){for(int i=0;i<64;i++){double a0=Math.PI*i/32,a1=Math.PI*(i+1)/32;addVertex(sink,cx+Math.cos(a0)*r,y,cz+Math.sin(a0)*r,red,green,blue,a);addVertex(sink,cx+Math.cos(a0)*(r+w),y,cz+Math.sin(a0)*(r+w),red,green,blue,0);addVertex(sink,cx+Math.cos(a1)*(r+w),y,cz+Math.sin(a1)*(r+w),red,green,blue,0);addVertex(sink,cx+Math.cos(a1)*r,y,cz+Math.sin(a1)*r,red,green,blue,a);}}
    /**
     * Draws two crossed strips, one widened along x and one along y, eight vertices in all, so the
     * line stays visible from above and from the side.
     */
    private static void line(Sink sink,double x0,double y0,double z0,double x1,double y1,double z1,double width,int red,int green,int blue,double a){addVertex(sink,x0-width,y0,z0,red,green,blue,a);addVertex(sink,x1-width,y1,z1,red,green,blue,a);addVertex(sink,x1+width,y1,z1,red,green,blue,a);addVertex(sink,x0+width,y0,z0,red,green,blue,a);addVertex(sink,x0,y0-width,z0,red,green,blue,a);addVertex(sink,x1,y1-width,z1,red,green,blue,a);addVertex(sink,x1,y1+width,z1,red,green,blue,a);addVertex(sink,x0,y0+width,z0,red,green,blue,a);}
    /**
     * Draws seven jagged segments, each a wide glow line plus a thin .13 core. The jitter scales
     * by sin(πt), which is zero at t=0 and near zero at t=1, so the bolt stays pinned to its
     * endpoints.
     */
    private static void bolt(Sink sink,double x0,double y0,double z0,double x1,double y1,double z1,int seed,boolean core,double a){double px=x0,py=y0,pz=z0;for(int i=1;i<=7;i++){double t=i/7.0;double nearEdge=Math.sin(Math.PI*t);double nx=x0+(x1-x0)*t+Math.sin(seed*2.13+i*2.7)*2.6*nearEdge,ny=y0+(y1-y0)*t+Math.cos(seed*1.7+i*3.1)*1.8*nearEdge,nz=z0+(z1-z0)*t+Math.cos(seed+i*2.3)*2.6*nearEdge;line(sink,px,py,pz,nx,ny,nz,core?.35:.5,core?126:88,core?205:0,core?255:15,a*.8);line(sink,px,py,pz,nx,ny,nz,.13,core?245:255,core?255:24,core?255:46,a);px=nx;py=ny;pz=nz;}}
    /**
     * Draws four blades that narrow to half width and fade to alpha 0 at the top, plus a ring at
     * the base.
     */
    private static void column(Sink sink,double cx,double cz,double height,double a){for(int i=0;i<4;i++){double angle=i*Math.PI/2;double ox=Math.cos(angle)*2.1,oz=Math.sin(angle)*2.1;addVertex(sink,cx-ox,0.15,cz-oz,255,50,90,a);addVertex(sink,cx+ox,0.15,cz+oz,255,50,90,a);addVertex(sink,cx+ox*.5,height,cz+oz*.5,255,0,40,0);addVertex(sink,cx-ox*.5,height,cz-oz*.5,255,0,40,0);}ring(sink,cx,.18,cz,2.6,2,255,230,230,a);}

    /**
     * Draws nothing outside 0..duration/20 seconds. local is the time since impact. vanish fades
     * over the last half second, and appear ramps up over .22 s. seed changes 18 times a second,
     * so the bolts flicker.
     */
    public static void emit(int action,float age,float x,float y,float z,float wx,float wy,float wz,Sink sink){LokiVideoCombat.Move m=LokiVideoCombat.move(action);if(m==null||age<0||age>m.duration()/20f)return;float impact=m.impact()/20f;double local=age-impact,vanish=Math.min(1,(m.duration()/20.0-age)*2),appear=Math.min(1,age/.22);int seed=(int)(age*18);
        if(age<impact+.12){for(int i=0;i<7;i++){double angle=Math.PI*2*i/7+age*2;bolt(sink,wx+Math.cos(angle)*7,wy+Math.sin(angle)*5,wz+Math.sin(angle)*7,wx+Math.cos(angle+1.8)*8,wy+8,wz+Math.sin(angle+1.8)*8,seed+i,false,appear*.9);}
        // These bolts carry no position offset, so they sit around the sink's origin at heights 29
        // to 35.
        if(action!=LokiVideoCombat.LEAP)for(int i=0;i<5;i++){double angle=i*Math.PI*.4+age*7;bolt(sink,Math.cos(angle)*12,29+Math.sin(angle)*6,Math.sin(angle)*12,Math.cos(angle+.7)*13,35+Math.sin(angle+.7)*6,Math.sin(angle+.7)*13,seed+i,true,appear);}}
        if(local<0)return;
        // The radius grows with the square root of local: for Leap it is 3+43·sqrt(local/.65),
        // reaching 46 at .65; other moves use 60.
        if(local<1.1)for(int i=0;i<3;i++){double r=3+Math.sqrt(Math.max(0,local-i*.035)/.65)*(action==LokiVideoCombat.LEAP?43:60);ring(sink,x,y+.25+i*.08,z,r,i==1?5.3:7,255,i==1?245:35,i==1?255:65,Math.max(0,1-local/1.1));}
        if(local<.65)for(int i=0;i<10;i++){double angle=Math.PI*i/5;bolt(sink,x,y+2,z,x+Math.cos(angle)*21,y+20+Math.sin(i)*10,z+Math.sin(angle)*21,seed+i,false,1-local/.65);}
        for(int i=0;i<18;i++){double angle=Math.PI*i/9;double px=x,py=y+.12,pz=z;for(int chain=1;chain<=4;chain++){double reach=chain*7.5,swirl=angle+Math.sin(i*3+chain)*.08;double nx=x+Math.cos(swirl)*reach,nz=z+Math.sin(swirl)*reach;line(sink,px,py,pz,nx,py,nz,.22,18,1,8,vanish*.8);px=nx;pz=nz;}}
        // i/8 is integer division, so the inner eight columns (radius 13) start at .12 and the
        // outer eight (radius 27) at .37. Each column grows from 16 to 35 tall over .4 and lasts
        // 1.25.
        if(action==LokiVideoCombat.ERUPTION)for(int i=0;i<16;i++){double t=local-(.12+i/8*.25);if(t<0||t>1.25)continue;double angle=Math.PI*i/4,radius=i<8?13:27;column(sink,x+Math.cos(angle)*radius,z+Math.sin(angle)*radius,16+19*Math.sin(Math.min(1,t/.4)*Math.PI*.5),Math.min(1,t*9)*Math.min(1,(1.25-t)*3)*vanish);}
        // Shows a 70-high bolt for the first .75. Then, from 1 to 3.5, six satellite bolts with
        // rings appear, and their angle steps every third of a second.
        if(action==LokiVideoCombat.SHOCKWAVE){if(local<.75)bolt(sink,x,y+2,z,x-5,y+72,z+2,31,false,1-local/.75);if(local>1&&local<3.5)for(int i=0;i<6;i++){double angle=Math.PI*i/3+Math.floor(local*3)*.7,radius=17+6*Math.sin(i);double px=x+Math.cos(angle)*radius,pz=z+Math.sin(angle)*radius;bolt(sink,px,y+2,pz,px+Math.sin(seed+i)*10,y+16,pz+Math.cos(seed+i)*10,seed+i,true,vanish*.9);ring(sink,px,y+.25,pz,2.2+Math.sin(age*12+i),2.5,200,245,255,vanish*.8);}}
    }
    private LokiVideoScene(){}
}
