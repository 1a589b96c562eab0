/*
 * Draws a gatling model at a shoulder point, turned to face an aim vector. rig() reads the bundled
 * geometry JSON once and multiplies every cube face's uv and uv_size by 4. It marks each bone
 * visible with material "form", adds an empty attack animation under namespace fuwa, and caches
 * the resulting Gear4Rig19529. draw() translates to the shoulder, hands the pose to
 * NikaVisual128.mesh, rotates, and renders frame rain(0) of that rig with SKIN.
 */
package com.obtevan.demoniclegends.update19546.client;

import com.obtevan.demoniclegends.gear419529.Gear4Rig19529;
import com.obtevan.demoniclegends.gear419529.client.Gear4Client19529;
import com.obtevan.demoniclegends.update19868.NikaVisual128;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GigantGatling19546 {
    /**
     * Passed as both texture arguments of renderFrame in draw.
     */
    public static final ResourceLocation SKIN = new ResourceLocation("demoniclegends","textures/entity/gear5_cymbal19541.png");
    /**
     * Null until rig() first finishes; a failed load throws before the assignment, so the field
     * stays null and the next draw retries the read.
     */
    private static Gear4Rig19529 rig;
    /** Loads the geometry once, scales every cube UV by 4 and wraps it in a rig with all bones visible and an empty attack animation. */
    private static Gear4Rig19529 rig(){if(rig!=null)return rig;try(InputStream s=GigantGatling19546.class.getResourceAsStream("/assets/demoniclegends/geo/gigant_gatling19546.geo.json")){JsonObject o=JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(s),StandardCharsets.UTF_8)).getAsJsonObject(),g=o.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject(),a=new JsonObject(),v=new JsonObject(),anim=new JsonObject();for(JsonElement e:g.getAsJsonArray("bones")){JsonObject b=e.getAsJsonObject();JsonObject on=new JsonObject();on.addProperty("visible",true);on.addProperty("material","form");v.add(b.get("name").getAsString(),on);for(JsonElement ce:b.getAsJsonArray("cubes"))for(Map.Entry<String, JsonElement> uv:ce.getAsJsonObject().getAsJsonObject("uv").entrySet())for(String key:new String[]{"uv","uv_size"}){JsonArray p=uv.getValue().getAsJsonObject().getAsJsonArray(key);for(int i=0;i<2;i++)p.set(i,new JsonPrimitive(p.get(i).getAsDouble()*4));}}JsonObject noop=new JsonObject();noop.add("bones",new JsonObject());anim.add("animation.fuwa.attack",noop);o=new JsonObject();o.addProperty("namespace","fuwa");o.add("geometry",g);o.add("visibility",v);o.add("animations",anim);return rig=new Gear4Rig19529(o);}catch(IOException e){throw new IllegalStateException(e);}}
    /**
     * The rotation maps the model's local -Z axis onto aim, so whatever the geometry builds along
     * -Z ends up pointing along aim; for aim (1,0,0) that is a quarter turn about Y. The first and
     * last pose calls bracket these transforms so they do not carry into later rendering.
     */
    public static void draw(PoseStack pose, MultiBufferSource buffers, Vec3 shoulder, Vec3 aim){pose.m_85836_();pose.m_85837_(shoulder.f_82479_,shoulder.f_82480_,shoulder.f_82481_);NikaVisual128.mesh(pose);pose.m_252781_(new Quaternionf().rotationTo(new Vector3f(0,0,-1),new Vector3f((float)aim.f_82479_,(float)aim.f_82480_,(float)aim.f_82481_)));Gear4Client19529.renderFrame(rig().rain(0),SKIN,SKIN,pose,buffers,15728880,false);pose.m_85849_();}
    private GigantGatling19546(){}
}
