/*
 * Loads bone geometry, visibility expressions and keyframed animation clips from bundled JSON
 * model resources and turns them into per-bone matrices for one frame. The constructor reads bones
 * parent-first, bakes each cube's corners and face UVs, and compiles keyframe values into Molang
 * expressions held in tracks. At sample time a Context serves form, move, timing and movement
 * state as Molang variables. pose layers the chosen clips onto a per-bone array, adding rotation
 * and position and multiplying scale, and assemble chains the local matrices through each parent
 * and decides visibility. After a move's active window, sample blends toward the idle pose.
 */
package com.obtevan.demoniclegends.gear419529;

import com.obtevan.demoniclegends.combat19542.NativeSnakemanMelee19542;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Geometry, animation and Molang loaded from the bundled donor model JSON. */
public final class Gear4Rig19529 {
    /**
     * Corner indices per face, in FACE_NAMES order, into the eight corners built by cube: north
     * uses the z=0 corners, south z=1, down y=0, east x=1, up y=1 and west x=0.
     */
    public static final int[][] FACES = {{3,2,1,0},{4,5,6,7},{1,5,4,0},{2,6,5,1},{3,7,6,2},{0,4,7,3}};
    public static final String[] FACE_NAMES = {"north","south","down","east","up","west"};
    /**
     * corners holds the eight baked positions in block units; uv holds one {u0,v0,u1,v1} row per
     * face, and a face absent from the JSON stays all zero.
     */
    public record Cube(float[][] corners, float[][] uv) {}
    /**
     * parent is an index into the bone list, or -1 for a root; the constructor only accepts a
     * parent listed earlier, so assemble can rely on it being resolved first.
     */
    public record Bone(String name,int parent,float[] pivot,float[] rotation,List<Cube> cubes,String material,Molang19529.Expr visible) {}
    /**
     * pre is the value approaching this time and post the value leaving it; spline marks a
     * catmullrom key.
     */
    private record Key(double time,Molang19529.Expr[] pre,Molang19529.Expr[] post,boolean spline) {}
    private record Track(List<Key> keys) {
        /**
         * Returns the first key's pre value before the first key, the last key's post value after
         * the last, and otherwise interpolates between the surrounding keys. The track needs at
         * least one key.
         */
        double[] sample(double t,Molang19529.Env e) {
            int n=keys.size(); Key lo=keys.get(0);
            if(t<lo.time()) return Gear4Rig19529.values(lo.pre(),e);
            for(int i=1;i<n;i++){Key hi=keys.get(i); if(t<hi.time()){
                // u is the fraction of the way from lo to hi, e.g. keys at 1.0 and 2.0 with t=1.25
                // give u=0.25; the 1e-5 floor keeps the division finite for keys sharing a time.
                double u=(t-lo.time())/Math.max(1e-5,hi.time()-lo.time()); double[] a=values(lo.post(),e),b=values(hi.pre(),e),o=new double[3];
                // Catmull-Rom is used when either neighbour is a spline key; its outer control
                // points are the key two before hi and the key after hi, clamped to the list ends.
                if(lo.spline()||hi.spline()){double[] p=values(keys.get(Math.max(0,i-2)).post(),e),q=values(keys.get(Math.min(n-1,i+1)).pre(),e);
                    // Standard Catmull-Rom with p, a, b, q as the four control points; at u=0 it
                    // yields a and at u=1 it yields b.
                    for(int k=0;k<3;k++)o[k]=.5*(2*a[k]+(-p[k]+b[k])*u+(2*p[k]-5*a[k]+4*b[k]-q[k])*u*u+(-p[k]+3*a[k]-3*b[k]+q[k])*u*u*u);
                }else for(int k=0;k<3;k++)o[k]=a[k]+(b[k]-a[k])*u; return o;
            } lo=hi;}
            // Reached when t is at or past every key, so the last key's leaving value holds.
            return values(lo.post(),e);
        }
    }
    /**
     * kind 0 is rotation, 1 position and 2 scale, matching the channel order read by the
     * constructor and the middle index of a pose array.
     */
    private record Channel(int bone,int kind,Track track) {}
    /**
     * length 0 means no clip length was given; apply then leaves the time unclamped.
     */
    private record Clip(double length,boolean loop,List<Channel> channels) {}
    public record Context(int form,int move,double age,double life,double speed,double pitch,double headYaw,boolean ground,boolean sneak,boolean sprint,boolean flying,boolean first) implements Molang19529.Env {
        /**
         * Answers Molang variable lookups from this context; any name not listed throws, so a
         * model using a new variable fails loudly at evaluation.
         */
        @Override public Object value(String n){var m=Gear4Moves19529.byId(move);String key=m==null?"":m.key();return switch(n){
            case "q.life_time","query.life_time"->life; case "q.modified_move_speed"->speed; case "q.target_x_rotation"->pitch; case "q.target_y_rotation"->headYaw;
            // Item use stays true while age is below the move's length; with no move the item name
            // is an empty string.
            case "q.is_using_item"->m!=null&&age<m.length(); case "q.get_equipped_item_name"->key; case "v.is_first_person"->first;
            case "v.player_boundman"->form==1;case "v.player_snakeman"->form==2;case "v.player_gomgom_fly","v.player_gomgom_fly_and_hover"->flying;
            // A phase in [0,1) that falls as life advances, at a rate scaled by speed with a floor
            // of 0.15; e.g. life 2 and speed 0.5 give 1.5%1=0.5, so 0.5.
            case "v.ats25"->1-((life*Math.max(.15,speed)*1.5)%1); case "v.at0875"->life%.875;
            case "v.at0708"->life%.708; case "v.at1375"->life%1.375; case "q.is_sleeping"->false;default->throw new IllegalArgumentException("Unmapped Gear 4 variable "+n);
        };}
        /**
         * The one named property reports 2 while flying and 0 otherwise; other properties fall
         * back to variable lookup.
         */
        @Override public Object property(String n){return n.equals("op_asa:test_prop")?(flying?2:0):value(n);}
    }
    /**
     * matrices and visible are indexed like bones.
     */
    public record Frame(List<Bone> bones,Matrix4f[] matrices,boolean[] visible) {}
    /**
     * ix maps bone name to its index in bones; clips are keyed by their full JSON animation name.
     */
    private final List<Bone> bones=new ArrayList<>(); private final Map<String,Integer> ix=new HashMap<>(); private final Map<String,Clip> clips=new HashMap<>(); private final String namespace;
    /**
     * The nested holder loads each model on first use of any rig, so a missing resource surfaces
     * then as an IllegalStateException.
     */
    private static final class Assets { static final Gear4Rig19529 BOUND=load("boundman"), SNAKE=load("snakeman"), RAIN=load("black_mamba"); }
    /**
     * Form 1 picks the bound rig and every other form the snake rig.
     */
    public static Gear4Rig19529 get(int form){return form==1?Assets.BOUND:Assets.SNAKE;} public static Gear4Rig19529 rain(){return Assets.RAIN;} public Set<String> animationNames(){return Collections.unmodifiableSet(clips.keySet());} public List<Bone> bones(){return Collections.unmodifiableList(bones);}
    private static Gear4Rig19529 load(String n){try(InputStream in=Gear4Rig19529.class.getResourceAsStream("/assets/demoniclegends/gear419529/"+n+".json")){if(in==null)throw new java.io.FileNotFoundException(n);return new Gear4Rig19529(JsonParser.parseReader(new java.io.InputStreamReader(in,java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject());}catch(java.io.IOException e){throw new IllegalStateException("Gear 4 model missing",e);}}
    /**
     * Bones without a visibility entry get a constant 0 expression and the material "form", so
     * they start hidden. Animations are deep-copied before install runs, leaving the passed JSON
     * unchanged. Channels naming unknown bones are skipped, and loop is true only for a boolean
     * true.
     */
    public Gear4Rig19529(JsonObject root){namespace=root.has("namespace")?root.get("namespace").getAsString():null;JsonObject vis=root.getAsJsonObject("visibility");for(JsonElement el:root.getAsJsonObject("geometry").getAsJsonArray("bones")){JsonObject b=el.getAsJsonObject();String name=b.get("name").getAsString();ix.put(name,bones.size());int parent=b.has("parent")?java.util.Objects.requireNonNull(ix.get(b.get("parent").getAsString()),"Parent must precede child"):-1;List<Cube> cubes=new ArrayList<>();for(JsonElement c:(b.has("cubes")?b.getAsJsonArray("cubes"):new JsonArray()))cubes.add(cube(c.getAsJsonObject(),b));JsonObject rv=vis.has(name)?vis.getAsJsonObject(name):null;Molang19529.Expr expr=rv==null?Molang19529.constant(0):expression(rv.get("visible"));bones.add(new Bone(name,parent,vector(b.get("pivot"),0),vector(b.get("rotation"),0),cubes,rv==null?"form":rv.get("material").getAsString(),expr));}JsonObject anims=root.getAsJsonObject("animations").deepCopy();if(ix.containsKey("rightArm_sm"))NativeSnakemanMelee19542.install(anims);for(var en:anims.entrySet()){JsonObject a=en.getValue().getAsJsonObject();List<Channel> list=new ArrayList<>();for(var bl:(a.has("bones")?a.getAsJsonObject("bones"):new JsonObject()).entrySet()){Integer bi=ix.get(bl.getKey());if(bi==null)continue;JsonObject ch=bl.getValue().getAsJsonObject();for(int k=0;k<3;k++){String p=new String[]{"rotation","position","scale"}[k];if(ch.has(p))list.add(new Channel(bi,k,track(ch.get(p))));}}clips.put(en.getKey(),new Clip(a.has("animation_length")?a.get("animation_length").getAsDouble():0,a.has("loop")&&a.get("loop").isJsonPrimitive()&&a.get("loop").getAsJsonPrimitive().isBoolean()&&a.get("loop").getAsBoolean(),list));} }
    /**
     * Strings compile as Molang, booleans and numbers become constants.
     */
    private static Molang19529.Expr expression(JsonElement e){if(e.isJsonPrimitive()&&e.getAsJsonPrimitive().isString())return Molang19529.compile(e.getAsString());return Molang19529.constant(e.isJsonPrimitive()&&e.getAsJsonPrimitive().isBoolean()?e.getAsBoolean():e.getAsDouble());}
    /**
     * An array gives one expression per axis, and a scalar is reused for all three axes.
     */
    private static Molang19529.Expr[] expressions(JsonElement e){Molang19529.Expr[] r=new Molang19529.Expr[3];for(int i=0;i<3;i++)r[i]=expression(e.isJsonArray()?e.getAsJsonArray().get(i):e);return r;}
    private static double[] values(Molang19529.Expr[] x,Molang19529.Env e){return new double[]{x[0].number(e),x[1].number(e),x[2].number(e)};}
    /**
     * Object keys are times in seconds as strings; an object value's missing pre falls back to
     * post and vice versa. A non-object value becomes one constant key at time 0. Keys are sorted
     * because JSON key order need not be numeric.
     */
    private static Track track(JsonElement e){List<Key> keys=new ArrayList<>();if(e.isJsonObject())for(var en:e.getAsJsonObject().entrySet()){double u=Double.parseDouble(en.getKey());JsonElement v=en.getValue();JsonElement pre=v,post=v;boolean spline=false;if(v.isJsonObject()){JsonObject o=v.getAsJsonObject();pre=o.has("pre")?o.get("pre"):o.get("post");post=o.has("post")?o.get("post"):pre;spline=o.has("lerp_mode")&&o.get("lerp_mode").getAsString().equals("catmullrom");}keys.add(new Key(u,expressions(pre),expressions(post),spline));}else keys.add(new Key(0,expressions(e),expressions(e),false));keys.sort(java.util.Comparator.comparingDouble(Key::time));return new Track(keys);}
    /**
     * A missing element yields def on all axes and a scalar is broadcast to all three.
     */
    private static float[] vector(JsonElement e,float def){float[] r={def,def,def};if(e==null)return r;for(int i=0;i<3;i++)r[i]=e.isJsonArray()?e.getAsJsonArray().get(i).getAsFloat():e.getAsFloat();return r;}
    /**
     * Inflate grows the box on every side, e.g. origin 0 and size 4 with inflate 0.5 become -0.5
     * and 5. Corners are divided by 16 and rotated about the cube pivot, falling back to the bone
     * pivot. Face UVs are divided by 256, e.g. uv [16,32] with size [8,8] gives
     * {0.0625,0.125,0.09375,0.15625}. Only per-face UV objects are accepted.
     */
    private static Cube cube(JsonObject c,JsonObject b){float[] o=vector(c.get("origin"),0),sz=vector(c.get("size"),0);float inf=c.has("inflate")?c.get("inflate").getAsFloat():0;for(int i=0;i<3;i++){o[i]-=inf;sz[i]+=inf*2;}float[][] p=new float[8][3];float[] pv=vector(c.has("pivot")?c.get("pivot"):b.get("pivot"),0),rot=vector(c.get("rotation"),0);Matrix4f m=new Matrix4f().translate(pv[0]/16,pv[1]/16,pv[2]/16).rotateZYX(rad(-rot[2]),rad(rot[1]),rad(-rot[0])).translate(-pv[0]/16,-pv[1]/16,-pv[2]/16);int[][] corner={{0,0,0},{1,0,0},{1,1,0},{0,1,0},{0,0,1},{1,0,1},{1,1,1},{0,1,1}};for(int i=0;i<8;i++){Vector3f v=m.transformPosition(new Vector3f((o[0]+corner[i][0]*sz[0])/16,(o[1]+corner[i][1]*sz[1])/16,(o[2]+corner[i][2]*sz[2])/16));p[i]=new float[]{v.x,v.y,v.z};}float[][]uv=new float[6][4];JsonElement uo=c.get("uv");if(uo.isJsonObject())for(int f=0;f<6;f++){JsonObject uf=uo.getAsJsonObject().getAsJsonObject(FACE_NAMES[f]);if(uf!=null){JsonArray uvArray=uf.getAsJsonArray("uv"),sz2=uf.getAsJsonArray("uv_size");uv[f]=new float[]{uvArray.get(0).getAsFloat()/256,uvArray.get(1).getAsFloat()/256,(uvArray.get(0).getAsFloat()+sz2.get(0).getAsFloat())/256,(uvArray.get(1).getAsFloat()+sz2.get(1).getAsFloat())/256};}}else throw new IllegalArgumentException("Unexpected donor box UV");return new Cube(p,uv);}private static float rad(double d){return (float)Math.toRadians(d);}
    /**
     * The clip name is prefixed with the namespace or, without one, the form's name; a missing
     * clip is ignored. Looping clips wrap (length 2, t 5.5 gives 1.5) and others clamp to their
     * length. Rotation and position add and scale multiplies, so clips layer.
     */
    private void apply(String name,double t,Context e,double[][][] pose){Clip clip=clips.get("animation."+(namespace==null?e.form()==1?"boundman.":"snakeman.":namespace+".")+name);if(clip==null)return;double s=clip.loop()&&clip.length()>0?Math.max(0,t)%clip.length():clip.length()>0?Math.min(Math.max(0,t),clip.length()):Math.max(0,t);for(Channel ch:clip.channels()){double[] v=ch.track().sample(s,e);for(int i=0;i<3;i++){if(ch.kind()==2)pose[ch.bone()][2][i]*=v[i];else pose[ch.bone()][ch.kind()][i]+=v[i];}}}
    /**
     * During charge, a move maps to a charge clip; move 203 switches clips at age 5. Afterwards it
     * maps to its attack clip, with moves 105 and 106 adding "_downward" when pitch is at least
     * 87.5 and not flying.
     */
    private String[] phase(Context e){var m=Gear4Moves19529.byId(e.move());if(m==null)return new String[0];if(e.age()<m.charge())return new String[]{switch(m.id()){case 102,107->"base_pose";case 202->"jet_culverin_charge";case 203->e.age()<5?"black_mamba_jump":"black_mamba_charge_v2";case 109->"king_kong_gun_charge";default->m.key()+"_charge";}};String full=switch(m.id()){case 109->"king_kong_gun_charged_attack";case 202->"jet_culverin_charged_attack";default->m.key();};if((m.id()==105||m.id()==106)&&e.pitch()>=87.5&&!e.flying())full+="_downward";return new String[]{full};}
    /**
     * Scale starts at 1 and rotation and position at 0, so multiplied and added layers compose.
     * The adjust clip always runs first.
     */
    private double[][][] pose(Context e){int n=bones.size();double[][][] pose=new double[n][3][3];for(double[][]b:pose)Arrays.fill(b[2],1);apply(e.first()?"first_person.adjust":"adjust",e.life(),e,pose);Gear4Moves19529.Move m=Gear4Moves19529.byId(e.move());
        // Moves owned by the melee class use their own clip and return early, skipping
        // look_at_target.
        if(NativeSnakemanMelee19542.owns(e.move())){apply(NativeSnakemanMelee19542.clip(e.move()),e.age()/20.0,e,pose);apply("scale.default",0,e,pose);return pose;}
        else if(m==null){if(e.form()==1){if(e.flying()){apply("flying_base",e.life(),e,pose);apply("flying_legs",e.life(),e,pose);apply("flying_rightarm",e.life(),e,pose);apply("flying_leftarm",e.life(),e,pose);}
            else if(e.ground()){apply("swagger",e.life(),e,pose);if(!e.first())apply(e.speed()>.9?"bound_sprint":e.speed()>.1?"bound_move":"bound_stay",e.life(),e,pose);}else{apply("base_pose",e.life(),e,pose);apply("base_legs",e.life(),e,pose);}if(!e.first()){apply("bob",e.life(),e,pose);if(!e.flying()&&e.speed()>.1)apply("move",e.life(),e,pose);}
            // Closes the idle form 1 branch with arm_sub_scale0; the else picks the snake form's
            // idle clips from sneak, ground and speed.
            apply("arm_sub_scale0",0,e,pose);}else{apply("scale.default",0,e,pose);apply(e.first()?"stay":e.sneak()?"sneaking":e.ground()?e.speed()>.9?"sprint":e.speed()>.1?"move":"stay":"stay.not_on_ground",e.life(),e,pose);if(!e.first())apply("bob",e.life(),e,pose);}}
        else{double charge=e.age()/20.0,active=Math.max(0,(e.age()-m.charge())/20.0);for(String ph:phase(e))apply(ph,e.age()<m.charge()?(m.id()==203&&e.age()>=5?charge-.25:charge):active,e,pose);if(e.form()==2){String scale=switch(m.id()){case 202->e.age()<m.charge()?"scale.jet_culverin_charge":"scale.jet_culverin";case 203->e.age()<m.charge()?"scale.black_mamba_charge":"scale.black_mamba";case 204->e.age()<m.charge()?"scale.king_cobra_charge":"scale.king_cobra";default->"scale.default";};apply(scale,e.age()<m.charge()?charge:active,e,pose);}}
        // Head tracking is layered last so it adds onto every clip chosen above.
        apply(e.form()==1?"look_at_target":"look_at_target_default",e.life(),e,pose);return pose;}
    /**
     * Once age passes charge plus active, the pose is blended toward a rest pose built with move 0
     * and age 0. Rotation deltas are wrapped into [-180,180), e.g. 350 becomes -10, so bones turn
     * the short way. With charge 10 and active 5, age 18 gives blend 0.5.
     */
    public Frame sample(Context e){int n=bones.size();double[][][] pose=pose(e);Gear4Moves19529.Move m=Gear4Moves19529.byId(e.move());if(m!=null&&e.age()>m.charge()+m.active()){double blend=NativeSnakemanMelee19542.owns(e.move())?NativeSnakemanMelee19542.recovery(e.age()):Math.min(1,(e.age()-m.charge()-m.active())/6.0);double[][][] rest=pose(new Context(e.form(),0,0,e.life(),e.speed(),e.pitch(),e.headYaw(),e.ground(),e.sneak(),e.sprint(),e.flying(),e.first()));for(int i=0;i<n;i++)for(int k=0;k<3;k++)for(int j=0;j<3;j++){double delta=rest[i][k][j]-pose[i][k][j];if(k==0)delta=(delta+540)%360-180;pose[i][k][j]+=delta*blend;}}
        // Blending happens on raw pose values, before matrices are built.
        return assemble(e,pose);}
    /**
     * Poses only the attack clip at age/20 seconds with a fixed snake-form context of move 203,
     * with no adjust or blending.
     */
    public Frame rain(double age){Context e=new Context(2,203,age,3+age/20,0,0,0,false,false,false,false,false);double[][][] pose=new double[bones.size()][3][3];for(double[][]b:pose)Arrays.fill(b[2],1);apply("attack",age/20,e,pose);return assemble(e,pose);} 
    /**
     * Each local matrix rotates and scales about the bone pivot, adding animated rotation to rest
     * rotation with X and Z negated. A bone is hidden when its expression is 0 or its matrix is
     * near singular, such as zero scale; moves 105 and 106 also hide "effect" bones.
     */
    private Frame assemble(Context e,double[][][] pose){int n=bones.size();Matrix4f[] out=new Matrix4f[n];boolean[] vis=new boolean[n];for(int i=0;i<n;i++){Bone b=bones.get(i);float[] p=b.pivot();double[] r=pose[i][0],q=pose[i][1],s=pose[i][2];Matrix4f local=new Matrix4f().translate((float)(p[0]+q[0])/16,(float)(p[1]+q[1])/16,(float)(p[2]+q[2])/16).rotateZYX(rad(-b.rotation()[2]-r[2]),rad(b.rotation()[1]+r[1]),rad(-b.rotation()[0]-r[0])).scale((float)s[0],(float)s[1],(float)s[2]).translate(-p[0]/16,-p[1]/16,-p[2]/16);out[i]=b.parent()<0?local:new Matrix4f(out[b.parent()]).mul(local);vis[i]=b.visible().number(e)!=0&&Math.abs(out[i].determinant())>1e-7;if((e.move()==105||e.move()==106)&&b.material().equals("effect"))vis[i]=false;}
        // From age 15 of move 204, every bone named from "rightArm" is stretched along Z about the
        // right arm pivot. The factor rises over 4 and fades over 6 after u=23: u=2 gives s=0.5
        // and a Z scale of 2.1.
        if(e.move()==204&&e.age()>=15){Integer ra=ix.get("rightArm_sm");if(ra!=null){float[] p=bones.get(ra).pivot();Vector3f t=out[ra].transformPosition(new Vector3f(p[0]/16,p[1]/16,p[2]/16));double u=e.age()-15,s=Math.min(1,u/4)*Math.max(0,1-Math.max(0,u-23)/6);Matrix4f a=new Matrix4f().translate(0,0,t.z).scale(1,1,(float)(1+2.2*s)).translate(0,0,-t.z);for(int i=0;i<n;i++)if(bones.get(i).name().startsWith("rightArm"))out[i]=new Matrix4f(a).mul(out[i]);}}
        // The frame shares this rig's bone list rather than a copy.
        return new Frame(bones,out,vis);}
    // Exposes apply and assemble to outside callers.
    public void nativeApply127(String name,double time,Context e,double[][][] pose){apply(name,time,e,pose);} public Frame nativeAssemble127(Context e,double[][][] pose){return assemble(e,pose);}
}
