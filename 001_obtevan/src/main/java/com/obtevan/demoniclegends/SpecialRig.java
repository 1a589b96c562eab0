/*
 * Loads one named preset from a bundled JSON resource: a bone list, named socket points, and
 * animation clips, which are parsed by Motion. Each preset is built once and cached. point() poses
 * bones parent-first from sampled clip channels and returns where a socket lands at a given time.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.client.Motion;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Rig loaded from special_rigs.json, sampled for socket points. */
public final class SpecialRig {
    /**
     * Origin is in sixteenths until divided at load; a negative parent marks a root bone.
     */
    private record Bone(String name, Vector3f origin, Vector3f rotation, int parent) {}
    private record Socket(String bone, Vector3f point) {}
    /**
     * Shared across callers; get() is synchronized because HashMap is not thread-safe.
     */
    private static final Map<String,SpecialRig> CACHE=new HashMap<>();
    private final List<Bone> bones=new ArrayList<>();
    private final Map<String,Socket> points=new HashMap<>();
    private final Motion motion;

    private SpecialRig(String preset) throws IOException {
        try(InputStream in=SpecialRig.class.getResourceAsStream("/assets/demoniclegends/special_rigs.json")) {
            if(in==null)throw new IOException("Missing special rig "+preset);
            JsonObject root=JsonParser.parseReader(new InputStreamReader(in,StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject(preset);
            for(JsonElement e:root.getAsJsonArray("bones")){JsonObject o=e.getAsJsonObject(); bones.add(new Bone(o.get("name").getAsString(),vector(o.getAsJsonArray("origin")).div(16F),vector(o.getAsJsonArray("rotation")),o.get("parent").getAsInt()));}
            for(Map.Entry<String,JsonElement> p:root.getAsJsonObject("points").entrySet()){JsonObject o=p.getValue().getAsJsonObject(); points.put(p.getKey(),new Socket(o.get("bone").getAsString(),vector(o.getAsJsonArray("point"))));}
            // The clips object is re-serialised to bytes because Motion.read takes a stream.
            motion=Motion.read(new ByteArrayInputStream(root.getAsJsonObject("clips").toString().getBytes(StandardCharsets.UTF_8)));
        }
    }
    private static Vector3f vector(JsonArray a){return new Vector3f(a.get(0).getAsFloat(),a.get(1).getAsFloat(),a.get(2).getAsFloat());}
    /**
     * A failed load throws, so computeIfAbsent records nothing and the next call tries again.
     */
    public static synchronized SpecialRig get(String preset){return CACHE.computeIfAbsent(preset,p->{try{return new SpecialRig(p);}catch(IOException e){throw new IllegalStateException(e);}});}

    /**
     * p receives nine channels per bone: rotation x,y,z in degrees, translation offsets, then
     * scale.
     */
    public Vector3f point(String clip,float time,String socket){
        Socket wanted=points.get(socket);if(wanted==null)throw new IllegalArgumentException(socket);
        Matrix4f[] world=new Matrix4f[bones.size()];float[] p=new float[9];
        // Parents must come before their children in the list, since world[parent] is read. The
        // walk stops at the socket's bone, so later bones are never sampled.
        for(int i=0;i<bones.size();i++){Bone b=bones.get(i);motion.sample(clip,b.name,time,p);Vector3f o=b.origin;Matrix4f m=b.parent>=0?new Matrix4f(world[b.parent]):new Matrix4f();
            // Translates back by the origin at the end, so rotation and scale pivot on the bone
            // origin.
            m.translate(o.x+p[3],o.y+p[4],o.z+p[5]).rotateZ(rad(b.rotation.z+p[2])).rotateY(rad(b.rotation.y+p[1])).rotateX(rad(b.rotation.x+p[0])).scale(p[6],p[7],p[8]).translate(-o.x,-o.y,-o.z);
            world[i]=m;if(b.name.equals(wanted.bone))return m.transformPosition(new Vector3f(wanted.point));}
        throw new IllegalStateException("Missing socket bone "+wanted.bone);
    }
    /**
     * Returns a copy of the unposed socket point, so callers cannot alter the cache.
     */
    public Vector3f localPoint(String socket){Socket wanted=points.get(socket);if(wanted==null)throw new IllegalArgumentException(socket);return new Vector3f(wanted.point);}
    private static float rad(float d){return d*(float)Math.PI/180F;}
}
