/*
 * Builds the snakeman's native punch clips from MinePiece's biped animation file. The JSON is read
 * once, when Source.CLIPS is first used. install copies punch_right and punch_left, renames their
 * bones, unwraps "vector" objects and adds zero-rotation arm segments.
 */
package com.obtevan.demoniclegends.combat19542;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Native melee punches for the snakeman, taken from MinePiece's biped animations. */
public final class NativeSnakemanMelee19542 {
    public static final int RIGHT=211, LEFT=212, TICKS=10, RECOVERY=3;
    /**
     * Only the two ids RIGHT and LEFT count as native punches.
     */
    public static boolean owns(int anim){return anim==RIGHT||anim==LEFT;}
    /**
     * Any id other than LEFT gives the right-hand clip.
     */
    public static String clip(int anim){return anim==LEFT?"native_m1_left":"native_m1_right";}
    private static final Map<String,String> BONES=Map.of("body","waist","torso","body_sm","head","head",
        "right_arm","rightArm_sm","left_arm","leftArm_sm","right_leg","rightLeg","left_leg","leftLeg");
    /**
     * Holder class: the file is read when Source.CLIPS is first used, and a failure there becomes
     * a class initialization error.
     */
    private static final class Source{static final JsonObject CLIPS=load();}
    private static JsonObject load(){
        try(InputStream in=NativeSnakemanMelee19542.class.getResourceAsStream(
            "/assets/minepiece/animations/biped.animation.json")){
            // A missing resource gives a null stream; the exception is caught below and rethrown
            // as IllegalStateException.
            if(in==null) throw new FileNotFoundException("MinePiece native biped animations");
            return JsonParser.parseReader(new InputStreamReader(in,StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("animations");
        }catch(IOException e){throw new IllegalStateException("MinePiece normal punch resource is missing",e);}
    }
    private static JsonElement normalize(JsonElement e){
        // Arrays and primitives are copied whole, objects holding "vector" are replaced by that
        // value, and other objects are rebuilt key by key.
        if(e.isJsonArray()||e.isJsonPrimitive()) return e.deepCopy();
        JsonObject o=e.getAsJsonObject(); if(o.has("vector")) return normalize(o.get("vector"));
        JsonObject out=new JsonObject(); for(Map.Entry<String,JsonElement> x:o.entrySet())
            out.add(x.getKey(),normalize(x.getValue())); return out; }
    /**
     * A deep copy, so callers can edit the clip without changing the cache.
     */
    public static JsonObject source(String name){return Source.CLIPS.getAsJsonObject(name).deepCopy();}
    /** Copies the native punches as snakeman clips, mapping their bones and
     *  zeroing the rotation of the extra arm segment bones. */
    public static void install(JsonObject animations){
        for(String side:new String[]{"right","left"}){
            JsonObject src=source("punch_"+side),clip=new JsonObject(),bones=new JsonObject();
            clip.addProperty("animation_length",.5);clip.addProperty("loop",false);
            for(Map.Entry<String,JsonElement> e:src.getAsJsonObject("bones").entrySet()){String b=BONES.get(e.getKey());
                // Source bones missing from BONES are dropped.
                if(b!=null) bones.add(b,normalize(e.getValue()));}
            for(String hand:new String[]{"right","left"})for(int i=2;i<=6;i++){
                // Adds rightArm_sm2 to rightArm_sm6 and leftArm_sm2 to leftArm_sm6, ten bones in
                // all, each with rotation [0,0,0].
                JsonObject open=new JsonObject();JsonArray r=new JsonArray();r.add(0);r.add(0);r.add(0);open.add("rotation",r);bones.add(hand+"Arm_sm"+i,open);}
            clip.add("bones",bones);animations.add("animation.snakeman.native_m1_"+side,clip);
        }
    }
    /** Recovery progress, rising from 0 at tick 7 to 1 at tick 10. */
    public static double recovery(double phase){return Math.max(0,Math.min(1,(phase-7)/RECOVERY));}
    private NativeSnakemanMelee19542(){}
}
