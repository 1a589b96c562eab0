/*
 * Reads the genie's arm motion from a JSON resource when the class loads and turns it into arm
 * poses. The data holds rest and combat-stance joint positions, keyframe lists for heavy and basic
 * strikes, and timing, reach and damage values. pose blends the rest arm toward the stance and,
 * while a strike runs on that arm, toward smoothly interpolated keyframes plus an aim offset. It
 * then turns each segment into rotation angles and stretch ratios against the rest lengths. Heavy
 * timing comes from the JSON, basic timing is fixed, and a missing resource makes class loading
 * fail.
 */
package com.obtevan.demoniclegends.update19841;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Every mode except BASIC, RECOVERY included, uses the heavy frames and JSON timing. frame finds
 * the first key at or after t, capped at the last key, and smoothsteps from its predecessor.
 * smooth clamps to 0..1 and returns 3x²-2x³, so 0.25 gives 0.15625, and a t past the last key
 * yields that key's values. rotation gives zero angles for a segment pointing straight down. For
 * an active arm with idle 0, stanceWeight is 0.5 at t=2 and 1 from t=4. pose mirrors x for the
 * left arm and adds the aim offset from (0,19,-56) times the frame's aim, with 35% of it on the
 * elbow, before blending from rest.
 */
public final class GenieMotion101{public static final int HEAVY=0,BASIC=1,RECOVERY=2;public record V(double x,double y,double z){public V add(V o){return new V(x+o.x,y+o.y,z+o.z);}public V sub(V o){return new V(x-o.x,y-o.y,z-o.z);}public V scale(double s){return new V(x*s,y*s,z*s);}public double length(){return Math.sqrt(x*x+y*y+z*z);}public V mirror(){return new V(-x,y,z);}}public record Rest(V shoulder,V elbow,V fist,double upperLength,double lowerLength){}public record Frame(double t,V elbow,V fist,double scale,double haki,double aim,double idle){}public record Limb(V shoulder,V elbow,V fist,V upperRotation,V lowerRotation,double upperScale,double lowerScale,double fistScale,double haki){}public static final JsonObject DATA=load();public static final float HEIGHT=DATA.getAsJsonObject("dimensions").get("height").getAsFloat(),WIDTH=DATA.getAsJsonObject("dimensions").get("width").getAsFloat(),SCALE=DATA.getAsJsonObject("dimensions").get("scale").getAsFloat();public static final int IMPACT=DATA.get("impactTick").getAsInt(),DURATION=DATA.get("duration").getAsInt(),COOLDOWN=DATA.get("cooldown").getAsInt(),BASIC_IMPACT=7,BASIC_DURATION=18,RECOVERY_TICKS=12;public static final double REACH=DATA.get("reach").getAsDouble(),RADIUS=DATA.get("radius").getAsDouble();public static final float DAMAGE=DATA.get("damage").getAsFloat(),BASIC_DAMAGE=20F;public static final Rest RIGHT=rest("right"),LEFT=rest("left");private static final List<Frame> FRAMES=frames("frames"),BASIC_FRAMES=frames("basicFrames");private GenieMotion101(){}private static JsonObject load(){try(InputStream in=GenieMotion101.class.getResourceAsStream("/assets/demoniclegends/genie19841.json")){if(in==null)throw new IOException("Missing genie motion");return JsonParser.parseReader(new InputStreamReader(in,StandardCharsets.UTF_8)).getAsJsonObject();}catch(IOException e){throw new ExceptionInInitializerError(e);}}private static V vector(JsonArray a){return new V(a.get(0).getAsDouble(),a.get(1).getAsDouble(),a.get(2).getAsDouble());}private static Rest rest(String side){JsonObject s=DATA.getAsJsonObject("sides").getAsJsonObject(side);return new Rest(vector(s.getAsJsonArray("shoulder")),vector(s.getAsJsonArray("elbow")),vector(s.getAsJsonArray("fist")),s.get("upperLength").getAsDouble(),s.get("lowerLength").getAsDouble());}public static Rest stance(boolean left){Rest base=left?LEFT:RIGHT;JsonObject s=DATA.getAsJsonObject("combatStance").getAsJsonObject(left?"left":"right");return new Rest(base.shoulder,vector(s.getAsJsonArray("elbow")),vector(s.getAsJsonArray("fist")),base.upperLength,base.lowerLength);}private static List<Frame> frames(String key){List<Frame> out=new ArrayList<>();for(JsonElement e:DATA.getAsJsonArray(key)){JsonObject f=e.getAsJsonObject();out.add(new Frame(f.get("t").getAsDouble(),vector(f.getAsJsonArray("e")),vector(f.getAsJsonArray("f")),f.get("scale").getAsDouble(),f.get("haki").getAsDouble(),f.get("aim").getAsDouble(),f.get("idleBlend").getAsDouble()));}return List.copyOf(out);}public static double smooth(double x){x=Math.max(0,Math.min(1,x));return x*x*(3-2*x);}private static double mix(double a,double b,double x){return a+(b-a)*x;}private static V mix(V a,V b,double x){return a.add(b.sub(a).scale(x));}public static int duration(int mode){return mode==BASIC?BASIC_DURATION:DURATION;}public static int impact(int mode){return mode==BASIC?BASIC_IMPACT:IMPACT;}public static Frame frame(double t){return frame(t,HEAVY);}public static Frame frame(double t,int mode){List<Frame> src=mode==BASIC?BASIC_FRAMES:FRAMES;if(t<0)return src.get(0);int n=1;while(n<src.size()-1&&src.get(n).t<t)n++;Frame a=src.get(n-1),b=src.get(n);double x=smooth((t-a.t)/(b.t-a.t));return new Frame(t,mix(a.elbow,b.elbow,x),mix(a.fist,b.fist,x),mix(a.scale,b.scale,x),mix(a.haki,b.haki,x),mix(a.aim,b.aim,x),mix(a.idle,b.idle,x));}public static V rotation(V d){double l=Math.max(1.0e-9,d.length());return new V(-Math.asin(Math.max(-1,Math.min(1,d.z/l))),0,Math.atan2(d.x,-d.y));}public static double stanceWeight(int side,double t,int mode,double idle){if(side==0)return mode==RECOVERY?1.0-smooth(t/(double)RECOVERY_TICKS):0.0;double i=Math.max(0,Math.min(1,idle));return i+(1-i)*smooth(t/4.0);}public static Limb pose(boolean left,int side,double t,V aim,int mode,double idle){Rest r=left?LEFT:RIGHT,s=stance(left);double blend=stanceWeight(side,t,mode,idle);V e=s.elbow,f=s.fist;double fistScale=1,haki=0;if(running(side,(int)Math.floor(t),mode)&&side==(left?-1:1)){Frame fr=frame(t,mode);e=left?fr.elbow.mirror():fr.elbow;f=left?fr.fist.mirror():fr.fist;fistScale=fr.scale;haki=fr.haki*blend;if(aim!=null){V local=aim.sub(new V(0,19,-56)).scale(fr.aim);e=e.add(local.scale(.35));f=f.add(local);}}e=mix(r.elbow,e,blend);f=mix(r.fist,f,blend);V up=e.sub(r.shoulder),low=f.sub(e);return new Limb(r.shoulder,e,f,rotation(up),rotation(low),up.length()/r.upperLength,low.length()/r.lowerLength,fistScale,haki);}
    /**
     * Returns a point behind the fist along its movement since previous. It trails by 85% of that
     * move, capped at (4+8.8·speed)/1.5. With speed 0 the cap is about 2.67, so a 10-unit move
     * leaves the point 2.67 behind and a 2-unit move leaves it 1.7 behind. With no movement the
     * fist itself comes back.
     */
    public static V cuff(V previous,V fist,double speed){V delta=fist.sub(previous);double lag=Math.max(1.0e-9,delta.length()),max=Math.min(lag*.85,(4+speed*8.8)/1.5);return fist.sub(delta.scale(max/lag));}
    /**
     * limb is pose in heavy mode with idle 0, turning active into side -1 for the left arm or 1
     * for the right. hit is true only on the heavy impact tick. running needs a nonzero side and 0
     * ≤ tick < duration(mode), so a strike of duration D runs on ticks 0 to D-1.
     */
    public static Limb limb(boolean left,boolean active,double t,V aim){return pose(left,active?(left?-1:1):0,t,aim,HEAVY,0);}public static boolean hit(int t){return t==IMPACT;}public static boolean running(int side,int tick){return running(side,tick,HEAVY);}public static boolean running(int side,int tick,int mode){return side!=0&&tick>=0&&tick<duration(mode);}}
