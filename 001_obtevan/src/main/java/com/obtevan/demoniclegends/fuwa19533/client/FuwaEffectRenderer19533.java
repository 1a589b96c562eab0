/*
 * Renders effect entities as block-textured cubes built from FuwaScene19533 parts. mesh() loads
 * and caches a Gear4Rig19529 rig plus per-cube material names from geometry and animation JSON.
 * draw() poses the rig at the effect's age and emits six quads per visible cube, with textures
 * taken from block models through sprite(). Move 12 skips that path and renders FuwaLandmass19533
 * pieces as whole blocks. The caches and the per-time-slice draw counter are static and shared by
 * all instances, and clear() empties both caches.
 */
package com.obtevan.demoniclegends.fuwa19533.client;

import com.obtevan.demoniclegends.fuwa19533.FuwaEffectEntity19533;
import com.obtevan.demoniclegends.fuwa19533.FuwaLandmass19533;
import com.obtevan.demoniclegends.fuwa19533.FuwaMoves19533;
import com.obtevan.demoniclegends.fuwa19533.FuwaScene19533;
import com.obtevan.demoniclegends.gear419529.Gear4Rig19529;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class FuwaEffectRenderer19533 extends EntityRenderer<FuwaEffectEntity19533> {
  /**
   * The material list is read as material.get(bone).get(cube), in the geometry file's bone and
   * cube order.
   */
  private record Mesh(Gear4Rig19529 rig, List<List<String>> material) {}
  private static final Map<String, Mesh> MESHES = new HashMap<>();
  private static final Map<String, TextureAtlasSprite> SPRITES = new HashMap<>();
  private static final ResourceLocation ATLAS = TextureAtlas.f_118259_;
  /**
   * Shared across instances: frame holds the current time-slice number and visible holds the count
   * drawn within it.
   */
  private static long frame = -1;
  private static int visible;

  public FuwaEffectRenderer19533(EntityRendererProvider.Context context) {
    super(context);
    this.f_114477_ = 0.0f;
  }

  public static void clear() { MESHES.clear(); SPRITES.clear(); }

  @Override public ResourceLocation m_5478_(FuwaEffectEntity19533 entity) { return ATLAS; }
  /**
   * Ignores the frustum and decides only from m_20182_() against (x, y, z), with a limit of 16384,
   * which is 128 squared.
   */
  @Override public boolean m_5523_(FuwaEffectEntity19533 entity, Frustum frustum, double x, double y, double z) {
    return entity.m_20182_().m_82557_(new Vec3(x, y, z)) < 16384;
  }

  @Override
  public void m_7392_(FuwaEffectEntity19533 entity, float yaw, float partial, PoseStack stack,
      MultiBufferSource buffers, int light) {
    Minecraft minecraft = Minecraft.m_91087_();
    if (minecraft.f_91073_ == null) return;
    // At most 32 effect entities are drawn per ~16 ms time slice.
    long frameTime = System.nanoTime() / 16_000_000L;
    // The slice index is nanoTime divided by 16 ms, so the counter resets when a new slice starts;
    // calls that are skipped still increment it.
    if (frame != frameTime) { frame = frameTime; visible = 0; }
    if (visible++ >= 32) return;
    double age = entity.age(partial);
    Vec3 center = entity.m_20182_();
    // Falls back to the effect's origin when the owner id no longer resolves in the client level.
    Vec3 owner = minecraft.f_91073_.m_6815_(entity.ownerEntity()) == null
        ? entity.origin() : minecraft.f_91073_.m_6815_(entity.ownerEntity()).m_20182_();

    // Each landmass piece is translated by its own offset and drawn as a full block, and the part
    // pipeline below is not used.
    if (entity.move() == 12) {
      for (FuwaLandmass19533.Piece piece : FuwaLandmass19533.pieces(entity)) {
        stack.m_85836_();
        stack.m_85837_(piece.x(), piece.y(), piece.z());
        minecraft.m_91289_().m_110912_(Block.m_49803_(piece.state()), stack, buffers, light, OverlayTexture.f_118083_);
        stack.m_85849_();
      }
      return;
    }

    List<FuwaScene19533.Part> parts = new ArrayList<>(FuwaScene19533.parts(entity.move(), age, entity.origin(), center, owner, entity.extra()));
    // Blades are added only for moves 4 and 5, only when the owner is a player, and only while age
    // is under the move's duration. Ids 100 and 101 keep them apart from the scene's parts.
    if ((entity.move() == 4 || entity.move() == 5)
        && minecraft.f_91073_.m_6815_(entity.ownerEntity()) instanceof Player
        && age < FuwaMoves19533.get(entity.move()).duration()) {
      float facing = FuwaScene19533.yaw(owner, center);
      double rad = Math.toRadians(facing);
      for (int side = 0; side < 2; side++) {
        // The two blades sit 0.125 to either side of the owner along (cos, sin) of the facing
        // angle, 0.75 up, with a pitch of 78 times that side's kick value.
        double offset = side == 0 ? -0.125 : 0.125;
        parts.add(new FuwaScene19533.Part(100 + side, "leg_blade",
            owner.m_82520_(Math.cos(rad) * offset, 0.75, Math.sin(rad) * offset), facing,
            78.0f * FuwaScene19533.kick(entity.move(), side, age), 0.0f, 1.0f, false));
      }
    }

    for (FuwaScene19533.Part part : parts) {
      stack.m_85836_();
      // Part positions are world coordinates, so they are made relative to the entity center where
      // the stack already sits.
      Vec3 at = part.at().m_82546_(center);
      stack.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
      // The order is yaw (as 180 minus the part's yaw), then pitch, then roll, then uniform scale;
      // reordering changes the result for any part with more than one nonzero angle.
      stack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180.0f - part.yaw())));
      stack.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(part.pitch())));
      stack.m_252781_(new Quaternionf().rotationZ((float) Math.toRadians(part.roll())));
      stack.m_85841_(part.scale(), part.scale(), part.scale());
      // Offset the earth lion model relative to its anchor.
      if (part.model().equals("earth_lion")) stack.m_85837_(0, -0.6, 1.10);
      // The earth lion offset above comes after scaling, so it moves in the part's scaled units.
      draw(mesh(part.model()), entity, part, age, stack, buffers, light);
      stack.m_85849_();
    }
  }

  private static void draw(Mesh mesh, FuwaEffectEntity19533 entity, FuwaScene19533.Part part, double age,
      PoseStack stack, MultiBufferSource buffers, int light) {
    Gear4Rig19529.Frame rig = mesh.rig.rain(age);
    boolean water = part.model().equals("water_volume");
    VertexConsumer consumer = buffers.m_6299_(water ? RenderType.m_110473_(ATLAS) : RenderType.m_110458_(ATLAS));
    // Indexed in parallel with Gear4Rig19529.FACES, this picks which side of a block model
    // supplies each face's sprite.
    Direction[] faceSides = {
      Direction.NORTH, Direction.SOUTH, Direction.DOWN,
      Direction.EAST, Direction.UP, Direction.WEST
    };

    // Counts cubes across all visible bones, so in the default case snow alternates per cube
    // (index 0 packed ice, 1 and 2 snow) and the four palette entries repeat every four cubes.
    int material = 0;
    for (int bone = 0; bone < rig.bones().size(); bone++) {
      if (!rig.visible()[bone]) continue;
      Gear4Rig19529.Bone child = rig.bones().get(bone);
      for (int m = 0; m < child.cubes().size(); m++) {
        Gear4Rig19529.Cube cube = child.cubes().get(m);
        String slot = mesh.material.get(bone).get(m);
        BlockState state = switch (slot) {
          case "water" -> state("blue_ice");
          case "teeth" -> state(part.snow() ? "packed_ice" : "quartz_block");
          case "gold", "eyes" -> state("gold_block");
          case "steel" -> state("iron_block");
          case "dark" -> state("deepslate");
          case "island_stone" -> state("stone");
          case "island_andesite" -> state("andesite");
          case "island_dirt" -> state("dirt");
          case "island_moss" -> state("moss_block");
          case "island_log" -> state("oak_log");
          case "island_leaves" -> state("oak_leaves");
          default -> part.snow()
              ? state(material % 3 == 0 ? "packed_ice" : "snow_block")
              : Block.m_49803_(entity.palette()[material % 4]);
        };
        material++;
        int color = 0xFFFFFF;
        int alpha = water ? 95 : 255;
        // Only terrain cubes outside snow take a tint looked up for the block state at the
        // entity's position. Negative results fall back to white, and water overrides every color
        // with light blue at alpha 95.
        if (slot.equals("terrain") && !part.snow()) {
          color = Minecraft.m_91087_().m_91298_().m_92577_(state, entity.m_9236_(), entity.m_20183_(), 0);
        }
        if (slot.equals("island_leaves")) color = 0x4B7E37;
        if (color < 0) color = 0xFFFFFF;
        if (water) color = 0x80BEFF;
        // Pose matrix times bone matrix, so each corner goes straight from bone space to the
        // stack's space.
        Matrix4f matrix = new Matrix4f(stack.m_85850_().m_252922_()).mul(rig.matrices()[bone]);
        Vector3f[] corners = new Vector3f[8];
        for (int c = 0; c < 8; c++) {
          float[] p = cube.corners()[c];
          corners[c] = matrix.transformPosition(new Vector3f(p[0], p[1], p[2]));
        }
        for (int side = 0; side < 6; side++) {
          int[] ids = Gear4Rig19529.FACES[side];
          TextureAtlasSprite sprite = water
              ? Minecraft.m_91087_().m_91258_(ATLAS)
                  .apply(new ResourceLocation("minecraft", "block/water_still"))
              : sprite(state, faceSides[side]);
          Vector3f normal = new Vector3f(corners[ids[1]]).sub(corners[ids[0]])
              .cross(new Vector3f(corners[ids[2]]).sub(corners[ids[0]])).normalize();
          // Skips faces whose corners span no area, where normalizing the zero cross product
          // leaves NaN.
          if (!Float.isFinite(normal.x)) continue;
          // Water scrolls 0.008 of the texture per tick and wraps every 25 ticks, so the 0.8 window
          // stays inside the sprite.
          float scroll = water ? (float) ((age * 0.008) % 0.2) : 0.0f;
          float[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
          for (int v = 0; v < 4; v++) {
            Vector3f pt = corners[ids[v]];
            float u = uv[v][0];
            // Water samples a 0.8-tall band shifted by scroll, everything else the full sprite.
            // Both are scaled by 16 for the sprite lookup, and eyes and gold then use fixed
            // full-bright light.
            float vv = water ? uv[v][1] * 0.8f + scroll : uv[v][1];
            consumer.m_5483_(pt.x, pt.y, pt.z)
                .m_6122_((color >> 16) & 255, (color >> 8) & 255, color & 255, alpha)
                .m_7421_(sprite.m_118367_(u * 16), sprite.m_118393_(vv * 16))
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(slot.equals("eyes") || slot.equals("gold") ? 0xF000F0 : light)
                .m_5601_(normal.x, normal.y, normal.z)
                .m_5752_();
          }
        }
      }
    }
  }

  private static BlockState state(String block) {
    return BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("minecraft", block)).m_49966_();
  }

  private static TextureAtlasSprite sprite(BlockState state, Direction side) {
    // Keys combine the block id and side. When the cache holds over 256 entries and the key is
    // new, all entries are dropped before inserting.
    String key = Block.m_49956_(state) + ":" + side;
    if (SPRITES.size() > 256 && !SPRITES.containsKey(key)) SPRITES.clear();
    return SPRITES.computeIfAbsent(key, ignored -> {
      BakedModel baked = Minecraft.m_91087_().m_91289_().m_110910_(state);
      // The fixed seed 42 makes the same quad, and so the same sprite, win each time; a side with
      // no quads falls back to the model's m_6160_() sprite.
      List<BakedQuad> quads = baked.m_213637_(state, side, RandomSource.m_216335_(42L));
      return quads.isEmpty() ? baked.m_6160_() : quads.get(0).m_173410_();
    });
  }

  private static JsonObject json(String path) {
    try (InputStream input = Minecraft.m_91087_().m_91098_()
        .m_215593_(new ResourceLocation("demoniclegends", path)).m_215507_()) {
      return JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
    } catch (IOException missing) {
      // An IOException is rethrown unchecked with the path, so a missing file propagates out of
      // mesh() and draw() instead of drawing nothing.
      throw new IllegalStateException("Missing Fuwa model " + path, missing);
    }
  }

  private static Mesh mesh(String id) {
    // Built once per id and kept until clear(): geometry, animations and an all-visible visibility
    // table are packed into one object for Gear4Rig19529.
    return MESHES.computeIfAbsent(id, ignored -> {
      JsonObject geometry = json("geo/fuwa/" + id + ".geo.json").getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
      JsonObject model = new JsonObject();
      model.addProperty("namespace", "fuwa");
      model.add("geometry", geometry);
      model.add("animations", json("animations/fuwa/" + id + ".animation.json").getAsJsonObject("animations"));
      JsonObject visibility = new JsonObject();
      List<List<String>> materials = new ArrayList<>();
      for (JsonElement element : geometry.getAsJsonArray("bones")) {
        JsonObject bone = element.getAsJsonObject();
        JsonObject visible = new JsonObject();
        visible.addProperty("visible", true);
        visible.addProperty("material", "terrain");
        visibility.add(bone.get("name").getAsString(), visible);
        List<String> boneMaterial = new ArrayList<>();
        // Bones without cubes get an empty list so indices stay aligned with bone order; a cube
        // without a material field throws when the mesh is first built.
        for (JsonElement cubeElement : bone.has("cubes") ? bone.getAsJsonArray("cubes") : new JsonArray()) {
          boneMaterial.add(cubeElement.getAsJsonObject().get("material").getAsString());
        }
        materials.add(boneMaterial);
      }
      model.add("visibility", visibility);
      return new Mesh(new Gear4Rig19529(model), materials);
    });
  }
}
