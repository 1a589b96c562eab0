/*
 * Keeps the client-side galaxy effects received from the network and draws them in the world.
 * `accept` turns each network state into an `FX` entry keyed by entity UUID, while `tick` expires
 * stale entries. `render` moves the effects onto their entities, picks the three nearest, and
 * draws them from far to near. The phases are 0 for charging, 1 for travelling and 2 for the
 * ground burst. All the caches are dropped whenever the client level object changes or the player
 * logs out.
 */
package com.obtevan.demoniclegends.galaxy.client;

import com.obtevan.demoniclegends.galaxy.GalaxyBurst;
import com.obtevan.demoniclegends.galaxy.GalaxyFlight;
import com.obtevan.demoniclegends.galaxy.GalaxyMotion;
import com.obtevan.demoniclegends.galaxy.GalaxyNetwork;
import com.obtevan.demoniclegends.galaxy.GalaxyScene;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class GalaxyClient {
    /**
     * Insertion order matters: when the map is full, the first key is evicted as the oldest
     * effect.
     */
    private static final Map<UUID, FX> EFFECTS = new LinkedHashMap<>();
    /**
     * One render type per scene texture, indexed by the layer numbers that the scene and burst
     * emitters pass back.
     */
    private static final RenderType[] TYPES = new RenderType[GalaxyScene.TEXTURES.length];
    static {
        for (int i = 0; i < TYPES.length; i++) TYPES[i] = GalaxyRenderType.smooth(new ResourceLocation("demoniclegends", "textures/galaxy/" + GalaxyScene.TEXTURES[i] + ".png"));
    }
    /**
     * Last seen client level, compared by identity in currentWorld to notice world changes.
     */
    private static Object world;

    private static final class FX {
        final UUID uuid; final GalaxyScene scene; final GalaxyBurst burst; int id, phase, ownerId; long start, received, release = -1L; float power; UUID owner; Vec3 position;
        /**
         * update runs before the seed is built so that owner is already parsed. The seed mixes the
         * owner's UUID, or the effect's own UUID when there is no owner, with the sent seed, so
         * the scene and burst shapes stay the same across updates.
         */
        FX(GalaxyNetwork.State s, long now) { uuid = s.uuid(); update(s, now); UUID owner = this.owner == null ? this.uuid : this.owner; long seed = owner.getMostSignificantBits() ^ owner.getLeastSignificantBits() ^ s.data().m_128454_("seed"); scene = new GalaxyScene(seed); burst = new GalaxyBurst(seed); }
        /**
         * Reaching phase 1 sets the release time to start; the power is clamped to 0..5. An owner
         * UUID that cannot be parsed leaves owner null.
         */
        void update(GalaxyNetwork.State s, long now) { CompoundTag t = s.data(); id = s.id(); phase = t.m_128451_("phase"); start = t.m_128454_("start"); received = now; if (phase == 1) release = start; power = GalaxyScene.clamp(t.m_128457_("power"), 0F, 5F); ownerId = t.m_128451_("ownerId"); try { owner = UUID.fromString(t.m_128461_("ownerUUID")); } catch (IllegalArgumentException e) { owner = null; } position = new Vec3(t.m_128459_("x"), t.m_128459_("y"), t.m_128459_("z")); }
        /**
         * An entity only counts if both its network id and its UUID match, so a reused id cannot
         * pick up the effect.
         */
        Entity entity() { ClientLevel level = Minecraft.m_91087_().f_91073_; Entity found = level == null ? null : level.m_6815_(id); return found != null && found.m_20148_().equals(uuid) ? found : null; }
        /**
         * Interpolates between the last and current tick positions; phase 2 keeps its stored
         * position. A charge is placed at the hand. During the first 4 ticks of travel it blends
         * from the owner's hand toward the entity by GalaxyMotion.handoff(age). The hand comes
         * from GalaxyHand.recent, or else from the caster entity when its UUID matches.
         */
        void follow(float partial) { Entity e = entity(); if (e != null && phase != 2) { position = new Vec3(e.f_19854_ + (e.m_20185_() - e.f_19854_) * partial, e.f_19855_ + (e.m_20186_() - e.f_19855_) * partial, e.f_19856_ + (e.m_20189_() - e.f_19856_) * partial); if (phase == 0) { position = GalaxyHand.charge(e, partial); } else if (phase == 1 && owner != null) { float age = e.m_9236_().m_46467_() - start + partial; if (age < 4F) { Vec3 hand = GalaxyHand.recent(owner); if (hand == null) { Entity caster = e.m_9236_().m_6815_(ownerId); if (caster != null && owner.equals(caster.m_20148_())) hand = GalaxyHand.charge(caster, partial); } if (hand != null) { float t = GalaxyMotion.handoff(age); position = hand.m_82490_(1F - t).m_82549_(position.m_82490_(t)); } } } } }
    }

    /**
     * Must be called before touching EFFECTS: on a level change it wipes the effects, sky and hand
     * caches so nothing carries over between worlds.
     */
    private static boolean currentWorld() { ClientLevel level = Minecraft.m_91087_().f_91073_; if (world != level) { EFFECTS.clear(); GalaxySky.clear(); GalaxyHand.clear(); world = level; } return level != null; }

    /**
     * The sky receives every state from the current dimension before the phase filter runs. A
     * negative phase removes the effect, and phases above 2 are ignored.
     */
    public static void accept(GalaxyNetwork.State s) { if (!currentWorld() || s.data() == null) return; ClientLevel level = Minecraft.m_91087_().f_91073_; if (!level.m_46472_().m_135782_().toString().equals(s.data().m_128461_("dimension"))) return; int phase = s.data().m_128451_("phase"); GalaxySky.accept(s, level.m_46467_()); if (phase < 0) { EFFECTS.remove(s.uuid()); return; } if (phase > 2) return;
        // States with non-finite coordinates are dropped before any entry is created or updated.
        if (!Double.isFinite(s.data().m_128459_("x")) || !Double.isFinite(s.data().m_128459_("y")) || !Double.isFinite(s.data().m_128459_("z"))) return; long now = level.m_46467_(); FX old = EFFECTS.get(s.uuid());
        // At 24 entries, the oldest inserted effect is evicted to make room for a new one.
        if (old != null) old.update(s, now); else { if (EFFECTS.size() >= 24) EFFECTS.remove(EFFECTS.keySet().iterator().next()); EFFECTS.put(s.uuid(), new FX(s, now)); }
        // A released effect replaces the owner's matching charge effect.
        if (phase > 0) try { UUID caster = UUID.fromString(s.data().m_128461_("ownerUUID")); FX waiting = EFFECTS.get(caster); if (waiting != null && waiting.phase == 0 && waiting.start == s.data().m_128454_("seed")) EFFECTS.remove(caster); } catch (IllegalArgumentException ignored) {}
    }

    /** Returns charge and release animation times for the entity, or null when it has none. */
    public static double[] poseTimes(Entity e, float partial) {
        // Gives [charge age, -1] while the entity charges, or [50, release age] for up to 20 ticks
        // after one of its effects is released. For example, release at tick 100, now 105 and
        // partial 0.5 give [50, 5.5].
        if (e == null || !currentWorld()) return null; long now = e.m_9236_().m_46467_(); FX charge = EFFECTS.get(e.m_20148_());
        if (charge != null && charge.phase == 0) return new double[] { now - charge.start + partial, -1D };
        for (FX eff : EFFECTS.values()) if (e.m_20148_().equals(eff.owner) && eff.phase >= 1) { double age = now - eff.release + partial; if (eff.release >= 0L && age <= 20D) return new double[] { 50D, age }; }
        return null;
    }
    /** True when the entity is a released effect drawn by this class instead of its own renderer. */
    public static boolean replaces(Entity e) { if (!currentWorld()) return false; FX eff = EFFECTS.get(e.m_20148_()); return eff != null && eff.id == e.m_19879_() && eff.phase >= 1; }
    /**
     * Unlike its neighbours, this does not call currentWorld first.
     */
    public static boolean charging(Entity e) { FX eff = e == null ? null : EFFECTS.get(e.m_20148_()); return eff != null && eff.phase == 0 && eff.id == e.m_19879_(); }
    public static boolean travelling(Entity e) { if (!currentWorld()) return false; FX eff = e == null ? null : EFFECTS.get(e.m_20148_()); return eff != null && eff.phase == 1 && eff.id == e.m_19879_(); }

    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !currentWorld()) return; long now = Minecraft.m_91087_().f_91073_.m_46467_();
        // Expiry rules: a charge expires after 22 ticks without an update. Travel expires after
        // 100 ticks from start, or after 10 ticks without an update once its entity is gone. A
        // burst expires 53 ticks after start.
        EFFECTS.values().removeIf(e -> (e.phase == 0 && now - e.received > 22L) || (e.phase == 1 && (now - e.start > 100L || (e.entity() == null && now - e.received > 10L))) || (e.phase == 2 && now - e.start > 53L));
        GalaxySky.tick(now);
    }
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { EFFECTS.clear(); GalaxySky.clear(); GalaxyHand.clear(); world = null; }

    @SubscribeEvent public static void render(RenderLevelStageEvent event) {
        // The hand pass is opened after cutout blocks and closed at the entities stage below, so
        // the two stages must keep this order.
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS) { if (currentWorld()) GalaxyHand.beginWorld(); return; }
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES || !currentWorld()) return;
        GalaxyHand.finishWorld(); GalaxySky.render(event);
        Minecraft client = Minecraft.m_91087_(); Vec3 camera = event.getCamera().m_90583_(); float partial = event.getPartialTick(); long now = client.f_91073_.m_46467_();
        // 16384 is 128 squared, so effects within 128 blocks are kept. Bursts show without an
        // entity; the other phases need theirs.
        List<FX> visible = new ArrayList<>(); for (FX eff : EFFECTS.values()) { eff.follow(partial); if ((eff.phase == 2 || eff.entity() != null) && eff.position.m_82557_(camera) <= 16384D) visible.add(eff); }
        // Only the three nearest effects are drawn.
        visible.sort(Comparator.comparingDouble(e -> e.position.m_82557_(camera))); int count = Math.min(3, visible.size()); if (count == 0) return;
        MultiBufferSource.BufferSource buffers = client.m_91269_().m_110104_(); PoseStack pose = event.getPoseStack(); boolean[] used = new boolean[TYPES.length];
        // Drawing goes from the farthest chosen effect to the nearest, so nearer translucent
        // effects are blended last.
        for (int i = count - 1; i >= 0; i--) { FX eff = visible.get(i); Vec3 relative = eff.position.m_82546_(camera); pose.m_85836_(); pose.m_85837_(relative.f_82479_, relative.f_82480_, relative.f_82481_);
            // 1600 is 40 squared: any burst that is not the nearest, or that lies beyond 40
            // blocks, is drawn with major set. The camera is passed relative to the effect's
            // origin.
            if (eff.phase == 2) { used[10] = true; GalaxyGround.draw(eff.burst, Math.max(0F, now - eff.start + partial), eff.power, i > 0 || eff.position.m_82557_(camera) > 1600D, buffers.m_6299_(TYPES[10]), pose.m_85850_().m_252922_(), camera.m_82546_(eff.position)); pose.m_85849_(); continue; }
            if (eff.phase == 1) {
                // The flight direction is the last tick's displacement; when the entity is missing
                // or nearly still, it falls back to straight down.
                Entity source = eff.entity(); Vec3 motion = source == null ? new Vec3(0D, -1D, 0D) : source.m_20182_().m_82546_(new Vec3(source.f_19854_, source.f_19855_, source.f_19856_)); if (motion.m_82556_() < 1.0E-6D) motion = new Vec3(0D, -1D, 0D); Vec3 dir = motion.m_82541_();
                // Rotates the emitter's local -Y axis onto the flight direction.
                pose.m_85836_(); pose.m_252781_(new Quaternionf().rotationTo(0F, -1F, 0F, (float) dir.f_82479_, (float) dir.f_82480_, (float) dir.f_82481_)); Matrix4f p = pose.m_85850_().m_252922_();
                VertexConsumer slices = buffers.m_6299_(TYPES[10]); used[10] = true;
                // 15728880 is the full-bright packed light value, so the trail ignores world
                // lighting.
                GalaxyFlight.emit(Math.max(0F, now - eff.start + partial), eff.power, (x, y, z, r, g, b, a) -> slices.m_252986_(p, x, y, z).m_6122_(r, g, b, (int) (255F * a)).m_7421_(.5F, .5F).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0F, 1F, 0F).m_5752_());
                pose.m_85849_();
            }
            // Billboards face the camera; beyond 64 blocks (4096 = 64 squared) the flipbook alpha
            // falls from 144 to 48.
            pose.m_252781_(event.getCamera().m_253121_()); Matrix4f matrix = pose.m_85850_().m_252922_(); int flipbookAlpha = eff.position.m_82557_(camera) > 4096D ? 48 : 144;
            eff.scene.emit(eff.phase, Math.max(0F, now - eff.start + partial), eff.power, flipbookAlpha, (layer, x, y, z, w, h, roll, a, r, g, b) -> { if (a <= 0F) return; used[layer] = true; quad(buffers.m_6299_(TYPES[layer]), matrix, x, y, z, w, h, roll, a, r, g, b); }); pose.m_85849_(); }
        // Only the buffers that received vertices this frame are flushed.
        for (int i = 0; i < TYPES.length; i++) if (used[i]) buffers.m_109912_(TYPES[i]);
    }

    static void quad(VertexConsumer out, Matrix4f matrix, float x, float y, float z, float w, float h, float roll, float alpha, int r, int g, int b) { quadUV(out, matrix, x, y, z, w, h, roll, alpha, r, g, b, 0F, 0F, 1F, 1F); }
    /**
     * Crops the UVs to keep the texture's aspect ratio: w = 2 and h = 1 give ux = 1 and vy = 0.5,
     * so v runs from 0.25 to 0.75.
     */
    static void cover(VertexConsumer out, Matrix4f matrix, float x, float y, float z, float w, float h, float roll, float alpha, int r, int g, int b) { float ux = w < h ? w / h : 1F, vy = h < w ? h / w : 1F; quadUV(out, matrix, x, y, z, w, h, roll, alpha, r, g, b, (1F - ux) / 2F, (1F - vy) / 2F, (1F + ux) / 2F, (1F + vy) / 2F); }
    private static void quadUV(VertexConsumer out, Matrix4f matrix, float x, float y, float z, float w, float h, float roll, float alpha, int r, int g, int b, float u0, float v0, float u1, float v1) {
        // c holds the sine and s the cosine of roll; the rotation below is written with them in
        // that order.
        float c = (float) Math.sin(Math.toRadians(roll)), s = (float) Math.cos(Math.toRadians(roll));
        // Corners go (-,-), (+,-), (+,+), (-,+) around the centre, and the lower corners take v1,
        // so the texture is not drawn upside down.
        for (int j = 0; j < 4; j++) { float px = (j == 0 || j == 3 ? -.5F : .5F) * w, py = (j < 2 ? -.5F : .5F) * h;
            out.m_252986_(matrix, x + px * s - py * c, y + px * c + py * s, z).m_6122_(r, g, b, (int) (255F * GalaxyScene.clamp(alpha, 0F, 1F))).m_7421_(j == 0 || j == 3 ? u0 : u1, j < 2 ? v1 : v0).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0F, 0F, 1F).m_5752_(); }
    }
    private GalaxyClient() {}
}
