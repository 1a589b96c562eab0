/*
 * Describes a vertical cut through a vessel. The cut is a line from `ox`,`oz` along the unit
 * direction `dx`,`dz`, reaching `range` along it, `width` to each side and from `base` up
 * `height`. `fit` checks a block box and returns a cut reframed to that box. `side` sorts blocks
 * into the cut (2) or either side of the line (0 or 1). `bridge` is true for two blocks on
 * opposite sides.
 */
package com.obtevan.demoniclegends.ships.physics;

public record HullCut(double ox,double oz,double dx,double dz,int range,int base,int height,double width){
/**
 * The box is min x,y,z then max x,y,z, all inclusive, and the direction must be unit length within
 * 1e-4.
 */
public HullCut fit(int[]box){if(box==null||box.length!=6||box[0]>box[3]||box[1]>box[4]||box[2]>box[5]||!Double.isFinite(ox+oz+dx+dz+width)||Math.abs(Math.hypot(dx,dz)-1)>1e-4)throw new IllegalArgumentException("The vessel's cut bounds are invalid.");
long hullHeight=(long)box[4]-box[1];if(hullHeight>height)throw new IllegalArgumentException("This vessel needs a taller cut. Increase bounty to reach the full mast.");
// Projects the centre of each of the four corner columns onto the direction to find the box's
// extent along the cut.
double min=Double.POSITIVE_INFINITY,max=Double.NEGATIVE_INFINITY;for(int i=0;i<4;i++){double x=((i&1)==0?box[0]:box[3])+.5-ox,z=((i&2)==0?box[2]:box[5])+.5-oz;double s=x*dx+z*dz;min=Math.min(min,s);max=Math.max(max,s);}
// The new cut starts one block before the nearest projection and spans the extent plus two,
// rounded up. For projections 0.5 to 3.5, start is -0.5 and childRange is 5.
double start=min-1,childRange=Math.ceil(max-min+2);double px=Math.max(box[0],Math.min(box[3]+1.,ox)),pz=Math.max(box[2],Math.min(box[5]+1.,oz));
if(Math.hypot(px-ox,pz-oz)>range||childRange>range||max<.5||childRange<1)throw new IllegalArgumentException("This vessel is beyond the current cut's reach. Move closer or increase bounty.");
// `side` is the box centre's signed offset across the line. The new origin is moved by it onto the
// line through the box centre.
double cx=((double)box[0]+box[3]+1.)*.5,cz=((double)box[2]+box[5]+1.)*.5,side=(cx-ox)*-dz+(cz-oz)*dx;
return new HullCut(ox+dx*start-dz*side,oz+dz*start+dx*side,dx,dz,(int)childRange,box[1],(int)Math.max(1,hullHeight),width);}
public byte side(int x,int y,int z,boolean rotatable){double px=x+.5-ox,pz=z+.5-oz,s=px*dx+pz*dz,a=px*-dz+pz*dx;
// A rotatable block inside the slab is still sorted by sign: negative across-offset gives 0,
// otherwise 1.
return s>=.5&&s<=range&&Math.abs(a)<=width&&y>=base&&y<=base+height&&!rotatable?2:(byte)(a<0?0:1);}
public static boolean bridge(Byte a,Byte b){return a!=null&&b!=null&&a!=2&&b!=2&&!a.equals(b);}
public static boolean bridge(Byte a,Byte b,boolean ao,boolean bo){return !ao&&!bo&&bridge(a,b);}
/**
 * Drops the namespace before matching. Blocklisted substrings win over every allowed pattern.
 */
public static boolean decoration(String id){String p=id.substring(id.indexOf(':')+1);if(p.contains("bedrock")||p.contains("barrier")||p.contains("command_block")||p.contains("spawner")||p.contains("portal"))return false;return p.endsWith("_leaves")||p.equals("moss_block")||p.equals("dirt")||p.equals("grass_block")||p.equals("sand")||p.equals("gravel")||p.endsWith("_flower")||p.equals("grass")||p.equals("short_grass")||p.equals("tall_grass")||p.startsWith("potted_")||p.startsWith("polished_")||p.startsWith("chiseled_")||p.endsWith("_ore")||p.endsWith("_block")||p.endsWith("_concrete_powder")||p.endsWith("_wall")||p.contains("engine")||p.contains("ship_helm")||p.contains("grindstone")||p.contains("lectern")||p.contains("smithing_table")||p.contains("beehive")||p.contains("hopper")||p.contains("cauldron")||p.contains("tripwire_hook")||p.contains("lever")||p.contains("anvil")||p.contains("bell")||p.contains("brewing_stand")||p.contains("stonecutter")||p.contains("campfire")||p.contains("composter")||p.contains("end_rod")||p.contains("candle");}
}
