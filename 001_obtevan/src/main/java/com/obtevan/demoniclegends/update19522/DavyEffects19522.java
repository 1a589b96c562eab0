/*
 * Client-side geometry for Davy visual packets. build resets the mesh, sets its origin to the
 * packet target and picks a drawing by kind 0 to 7; invalid packets and kind 8 leave it empty. The
 * drawings are bolts, jagged stroke chains; cracks, radial arms with side branches; and smoke,
 * crossed quads. Every primitive ends in quad, which appends 28 floats and drops any quad past the
 * cap. All jitter comes from noise seeded by the packet, so the same packet and age rebuild
 * identical geometry every frame.
 */
package com.obtevan.demoniclegends.update19522;

import com.obtevan.demoniclegends.davy19519.DavyVfx19519;
import com.obtevan.demoniclegends.davy19519.VisualPacket19519;

/** Client-side builder that writes coloured quads for Davy visual packets into a shared mesh. */
public final class DavyEffects19522 {
	/**
	 * 480 quads × 28 floats = 13440 floats; quad uses the smaller of this and the array length.
	 */
	public static final int MAX_QUADS = 480;
	private DavyEffects19522() {}

	private static double[] point(double x, double y, double z) { return new double[]{x, y, z}; }
	/**
	 * Alpha is clamped to 0..1 before the top byte is packed: 0.5 gives (int)127.5 = 127, so
	 * 0x7F000000 | rgb.
	 */
	private static int color(int rgb, double alpha) { return ((int)(Math.max(0, Math.min(1, alpha)) * 255) << 24) | (rgb & 0xFFFFFF); }

	// Each quad takes 4 vertices of 7 floats: position relative to the origin, then RGBA.
	private static void quad(DavyVfx19519.Mesh m, double[] a, double[] b, double[] c, double[] d, int rgb) {
		// A quad that would not fit is skipped whole, so the buffer never holds a partial quad.
		if (m.used + 28 > Math.min(m.vertices.length, MAX_QUADS * 28)) return;
		for (double[] p : new double[][]{a,b,c,d}) {
			m.vertices[m.used++] = (float)(p[0]-m.ox); m.vertices[m.used++] = (float)(p[1]-m.oy);
			m.vertices[m.used++] = (float)(p[2]-m.oz); m.vertices[m.used++] = ((rgb>>16)&255)/255f;
			// The unsigned shift reads alpha as 0..255; a signed shift would give -1 for alpha
			// 255.
			m.vertices[m.used++] = ((rgb>>8)&255)/255f; m.vertices[m.used++] = (rgb&255)/255f; m.vertices[m.used++] = (rgb>>>24)/255f;
		}
	}

	private static void stroke(DavyVfx19519.Mesh m, double[] a, double[] b, double width, int rgb) {
		// Segments shorter than 1e-6 draw nothing.
		double dx=b[0]-a[0], dy=b[1]-a[1], dz=b[2]-a[2]; if (Math.sqrt(dx*dx+dy*dy+dz*dz) < 1.0E-6) return;
		// (-dz, dx) is a horizontal perpendicular. A vertical segment makes it zero, so it falls
		// back to the X axis.
		double px=-dz, pz=dx, n=Math.hypot(px,pz); if (n < 1.0E-6) {px=1;pz=0;n=1;}
		dx=px/n*width; dz=pz/n*width;
		quad(m, point(a[0]+dx,a[1],a[2]+dz), point(a[0]-dx,a[1],a[2]-dz), point(b[0]-dx,b[1],b[2]-dz), point(b[0]+dx,b[1],b[2]+dz), rgb);
		// A second, vertical ribbon crosses the horizontal one, each 2×width wide, so the line has
		// body from above and from the side.
		quad(m, point(a[0],a[1]+width,a[2]), point(a[0],a[1]-width,a[2]), point(b[0],b[1]-width,b[2]), point(b[0],b[1]+width,b[2]), rgb);
	}

	/**
	 * Hashes seed and index into 16 bits and maps them to [-0.5, 0.5]; equal inputs always give
	 * equal output.
	 */
	private static double noise(long seed, int i) { long z=seed+-7046029254386353131L*i; z=(z^z>>>30)*-4658895280553007687L; return ((z^z>>>27)>>>11 & 65535)/65535D-.5; }

	private static void bolt(DavyVfx19519.Mesh m, double[] start, double[] end, double width, int color, long seed, int segs) {
		double[] last = start;
		for (int i = 1; i <= segs; i++) {
			// The sin(t·π)·5 envelope is 0 at both ends and 5 in the middle, so jitter peaks at
			// ±2.5 and the endpoints stay put.
			double t=(double)i/segs, wave=Math.sin(t*Math.PI)*5;
			double[] next=point(start[0]+(end[0]-start[0])*t+noise(seed,i)*wave,start[1]+(end[1]-start[1])*t+noise(seed+4,i)*wave,start[2]+(end[2]-start[2])*t+noise(seed+8,i)*wave);
			stroke(m,last,next,width,color); last=next;
		}
	}

	private static void cracks(DavyVfx19519.Mesh m, double x, double y, double z, double radius, double progress, double alpha, long seed) {
		for (int p=0;p<7;p++) {
			// Each of the 7 arms starts 2.399963 rad past the previous one, plus up to ±0.5 rad of
			// noise.
			double a=p*2.399963+noise(seed,p); double[] last=point(x,y,z);
			for (int s=1;s<=5;s++) {
				// Arm length grows to radius·progress by step 5, and odd steps rise 0.6 for a
				// zigzag.
				double d=radius*s/5*progress, wobble=a+noise(seed+p,s)*.18;
				double[] next=point(x+Math.cos(wobble)*d, y+(s%2)*.6, z+Math.sin(wobble)*d);
				stroke(m,last,next,.35,color(0xC5FFF4,alpha));
				// At step 3 a thinner side branch climbs 4 blocks, angled 0.7 rad off the arm.
				if (s==3) stroke(m,next,point(next[0]+Math.cos(wobble+.7)*radius*.18,next[1]+4,next[2]+Math.sin(wobble+.7)*radius*.18),.22,color(0xA1BFC1,alpha));
				last=next;
			}
		}
	}

	private static void smoke(DavyVfx19519.Mesh m, double x, double y, double z, double radius, double alpha, long seed) {
		for (int i=0;i<12;i++) {
			// Puffs fall within ±radius/2 horizontally and ±radius/4 vertically; half-size s runs
			// 0.12 to 0.27 of radius.
			double px=x+noise(seed,i)*radius, py=y+noise(seed+3,i)*radius*.5, pz=z+noise(seed+9,i)*radius;
			double s=radius*(.12+.15*(noise(seed+5,i)+.5));
			quad(m,point(px-s,py-s,pz),point(px+s,py-s,pz),point(px+s,py+s,pz),point(px-s,py+s,pz),color(i%3==0?0x302239:0x090C13,alpha*.94));
			quad(m,point(px,py-s,pz-s),point(px,py-s,pz+s),point(px,py+s,pz+s),point(px,py+s,pz-s),color(0x16121E,alpha*.85));
		}
	}

	public static void build(VisualPacket19519 p, double age, DavyVfx19519.Mesh m) {
		// The reset comes before the validity check, so a rejected packet leaves an empty mesh
		// instead of the last frame.
		m.used=0; m.ox=p.tx; m.oy=p.ty; m.oz=p.tz;
		if (!p.valid() || p.kind == 8) return;
		// alpha stays 1 until t = 0.75 and then fades linearly: at t = 0.875 it is 0.5.
		double t=Math.max(0, Math.min(1, age/p.duration)), alpha=Math.min(1,(1-t)*4), x=p.tx,y=p.ty+.2,z=p.tz; long seed=p.seed;
		switch (p.kind) {
			// Kind 0 uses the packet's x/y/z, not the target: two bolts from 28 up and ±8 on x
			// converge 2 above that point.
			case 0 -> { for (int i=0;i<2;i++) bolt(m,point(p.x+(i==0?-8:8),p.y+28,p.z),point(p.x,p.y+2,p.z),.14,color(0xB3E2DC,alpha),seed+i,5); }
			// Kinds 1, 2, 5 and 6 draw nothing before age 17, 25, 22 and 35. Kind 1 at age 22 has
			// progress (22-17)/10 = 0.5.
			case 1 -> { if(age>=17) cracks(m,x,y,z,12,Math.min(1,(age-17)/10),alpha,seed); }
			case 2 -> { if(age>=25) { cracks(m,x,y,z,18,Math.min(1,(age-25)/10),alpha,seed); stroke(m,point(x,y+10,z),point(x,y,z),.6,color(0xE5FFF5,alpha)); } }
			case 3 -> { smoke(m,x,y+2,z,12,alpha,seed); for(int i=0;i<3;i++){double a=i*Math.PI*2/3;stroke(m,point(x+Math.cos(a)*12,y,z+Math.sin(a)*12),point(x,y+2,z),.65,color(0x17101E,alpha));} }
			// Mirrored arcs run from x±10, z-8 to x±2, z+4, peaking near 5 high; width tapers from
			// 0.99 to 0.55.
			case 4 -> { for(int side:new int[]{-1,1}){double[] last=point(x+side*10,y,z-8);for(int s=1;s<=5;s++){double k=s/5D,next_y=y+Math.sin(k*Math.PI)*5;double[] next=point(x+side*(10-8*k),next_y,z-8+12*k);stroke(m,last,next,1.1*(1-k*.5),color(0x355D4A,alpha));last=next;}}}
			case 5 -> { if(age>=22) { stroke(m,point(x-12,y,z),point(x+12,y+10,z),.4,color(0xD4F4EF,alpha)); stroke(m,point(x+12,y,z),point(x-12,y+10,z),.4,color(0xD4F4EF,alpha)); } }
			case 6 -> { if(age>=35) { cracks(m,x,y,z,24,Math.min(1,(age-35)/16),alpha,seed); bolt(m,point(x,y+16,z),point(x,y,z),.24,color(0xF0EECE,alpha),seed,5); } }
			// Kind 7 cracks reach full length at t = 1/3 and then only fade.
			case 7 -> { cracks(m,x,y,z,4,Math.min(1,t*3),alpha,seed); }
			default -> {}
		}
	}
}
