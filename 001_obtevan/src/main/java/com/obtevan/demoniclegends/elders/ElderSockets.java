/*
 * Works out where an elder's socket point (the mouth) sits in the world for the current tick. It
 * poses a bone hierarchy read once from a JSON resource and samples the mob's synced clip at the
 * elapsed time. mouth() builds one matrix per bone in array order, and each child starts from its
 * parent's finished matrix. values() supplies every pivot, rest rotation and animated channel as a
 * 3-float vector, either fixed or interpolated between keyframes. The chosen bone's point is then
 * turned by body yaw, divided by 16 and offset from the mob.
 */
package com.obtevan.demoniclegends.elders;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class ElderSockets {
  private static final JsonObject DATA;
  static {
    // Any exception while opening or parsing the resource becomes an ExceptionInInitializerError,
    // so the class fails to load rather than running with no data.
    try (InputStreamReader reader = new InputStreamReader(ElderSockets.class.getResourceAsStream("/assets/demoniclegends/elder_sockets.json"), StandardCharsets.UTF_8)) {
      DATA = JsonParser.parseReader(reader).getAsJsonObject();
    } catch (Exception e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  /**
   * Always returns a new array, so callers can change it; mouth adds head rotation into it. Null
   * or any other element type gives a copy of the fallback. A plain array gives its first three
   * numbers, and time is ignored.
   */
  private static float[] values(JsonElement element, float time, float[] fallback) {
    if (element == null) return fallback.clone();
    if (element.isJsonArray()) {
      JsonArray array = element.getAsJsonArray();
      return new float[]{array.get(0).getAsFloat(), array.get(1).getAsFloat(), array.get(2).getAsFloat()};
    }
    if (element.isJsonObject()) {
      // Keyframes are sorted by numeric key, so string order in the JSON does not matter. Entries
      // whose key does not parse as a float, or whose value is not an array, are dropped.
      TreeMap<Float, JsonArray> keys = new TreeMap<>();
      for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
        try {
          JsonElement v = e.getValue();
          if (v.isJsonObject()) v = v.getAsJsonObject().get("vector");
          keys.put(Float.parseFloat(e.getKey()), v.getAsJsonArray());
        } catch (RuntimeException ignored) {}
      }
      if (keys.isEmpty()) return fallback.clone();
      // Times outside the keyed range clamp to the nearest end. At time -1 with keys 0 and 1, both
      // lookups return key 0, so the result is key 0's vector.
      Map.Entry<Float, JsonArray> before = keys.floorEntry(time);
      if (before == null) before = keys.firstEntry();
      Map.Entry<Float, JsonArray> after = keys.ceilingEntry(time);
      if (after == null) after = keys.lastEntry();
      // Part is zero when both neighbours are the same key, which avoids dividing by zero on an
      // exact hit or a clamp. With keys 0→[0,0,0] and 1→[10,0,0] at time 0.25, part is 0.25 and x
      // becomes 2.5.
      float part = before.getKey().equals(after.getKey()) ? 0 : (time - before.getKey()) / (after.getKey() - before.getKey());
      float[] result = new float[3];
      for (int i = 0; i < 3; i++) result[i] = before.getValue().get(i).getAsFloat() + (after.getValue().get(i).getAsFloat() - before.getValue().get(i).getAsFloat()) * part;
      return result;
    }
    return fallback.clone();
  }

  public static Vec3 mouth(Mob mob) {
    // Mobs that are not ElderForm skip the model and get m_82399_ of m_20191_.
    if (!(mob instanceof ElderForm elder)) return mob.m_20191_().m_82399_();
    JsonObject model = DATA.getAsJsonObject(elder.elderKind().name());
    JsonArray bones = model.getAsJsonArray("bones");
    Matrix4f[] mats = new Matrix4f[bones.size()];
    // Without a matching clip, info stays null for every bone, so each bone uses its rest rotation
    // with zero offset and unit scale.
    JsonObject clip = model.getAsJsonObject("clips").getAsJsonObject(elder.elderClip());
    // Keyframe keys are compared against this value: ticks since elderClipStart divided by 20.
    float t = (mob.m_9236_().m_46467_() - elder.elderClipStart()) / 20f;
    for (int i = 0; i < bones.size(); i++) {
      JsonObject bone = bones.get(i).getAsJsonObject();
      int parent = bone.get("parent").getAsInt();
      // A bone's parent index must be lower than its own, because mats[parent] is read before
      // later entries are filled; -1 or any negative index starts from identity.
      Matrix4f local = parent < 0 ? new Matrix4f() : new Matrix4f(mats[parent]);
      float[] pivot = values(bone.get("pivot"), 0, new float[3]);
      float[] rest = values(bone.get("rotation"), 0, new float[3]);
      JsonObject info = clip == null ? null : clip.getAsJsonObject("bones").getAsJsonObject(bone.get("name").getAsString());
      float[] rot = values(info == null ? null : info.get("rotation"), t, new float[3]);
      float[] pos = values(info == null ? null : info.get("position"), t, new float[3]);
      float[] scl = values(info == null ? null : info.get("scale"), t, new float[]{1, 1, 1});
      // The head also follows the mob's look. These angles are added before the signs in the
      // rotate step are applied.
      if (bone.get("name").getAsString().equals("head")) {
        rot[0] += mob.m_146909_();
        rot[1] += mob.f_20885_ - mob.f_20883_;
      }
      // Translate, rotate, scale, then translate back by the pivot, so rotation and scale act
      // about the pivot. The x offset and the x and y animated rotations enter with flipped signs.
      local.translate(pivot[0] - pos[0], pivot[1] + pos[1], pivot[2] + pos[2]);
      local.rotateZ((float) Math.toRadians(rest[2] + rot[2])).rotateY((float) Math.toRadians(rest[1] - rot[1])).rotateX((float) Math.toRadians(rest[0] - rot[0]));
      local.scale(scl[0], scl[1], scl[2]).translate(-pivot[0], -pivot[1], -pivot[2]);
      mats[i] = local;
    }
    float[] point = values(model.get("point"), 0, new float[3]);
    // The point is given in the chosen bone's space; this carries it into model space.
    Vector3f pointVector = mats[model.get("bone").getAsInt()].transformPosition(new Vector3f(point[0], point[1], point[2]));
    // transformPosition writes into pointVector, so the rotated matrix itself is discarded. At
    // f_20883_ = 0 this is a 180° turn about Y.
    new Matrix4f().rotateY((float) Math.toRadians(180 - mob.f_20883_)).transformPosition(pointVector);
    // Model units are divided by 16, so a point at (0, 32, 8) adds (0, 2, 0.5).
    return mob.m_20182_().m_82520_(pointVector.x / 16, pointVector.y / 16, pointVector.z / 16);
  }
}
