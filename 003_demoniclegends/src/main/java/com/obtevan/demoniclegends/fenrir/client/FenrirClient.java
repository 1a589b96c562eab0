/*
 * Renders entities in the Fenrir form on the client, along with their world effects, camera shake,
 * fog tint, camera offset and move HUD. Sync packets are held in PENDING until their entity id
 * resolves in the client level with a matching UUID. They are then merged into that entity's
 * persistent data, and the entity is recorded in KNOWN. The world-stage renderer, camera shake,
 * eclipse dimming and the tick handler all walk KNOWN. render replaces the player renderer: it
 * picks a clip from the stored action, blends it with the previous clip bone by bone, and draws
 * the mesh. Logout clears every cache and resets the camera state.
 */
package com.obtevan.demoniclegends.fenrir.client;

import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.client.Geometry;
import com.obtevan.demoniclegends.fenrir.FenrirController;
import com.obtevan.demoniclegends.fenrir.FenrirMove;
import com.obtevan.demoniclegends.fenrir.FenrirNetwork;
import com.obtevan.demoniclegends.fenrir.FenrirParts;
import com.obtevan.demoniclegends.fenrir.FenrirSockets;
import com.obtevan.demoniclegends.fenrir.FenrirStride;
import com.obtevan.demoniclegends.mixin.FenrirCameraAccess;
import com.obtevan.neronaimu.MinePieceCombat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class FenrirClient {
    /**
     * One texture is used both by the body mesh and by every effect drawn through effect.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("demoniclegends", "textures/entity/fenrir.png");
    /**
     * Keyed by UUID in insertion order. A newer sync for the same UUID replaces the older payload
     * but keeps its place in the eviction order.
     */
    private static final Map<UUID, FenrirNetwork.Sync> PENDING = new LinkedHashMap<>();
    /**
     * Maps UUID to entity id. The tick handler drops an entry once the id no longer resolves to a
     * living entity with that UUID, which also covers an id reused by another entity.
     */
    private static final Map<UUID, Integer> KNOWN = new LinkedHashMap<>();
    /**
     * Weak keys let an entity's blend state disappear with the entity, without waiting for logout.
     */
    private static final Map<LivingEntity, PoseState> POSES = new WeakHashMap<>();
    /**
     * Emptied together with KNOWN when an entity is dropped, and again on logout.
     */
    private static final Map<UUID, NativeClip> NATIVE = new HashMap<>();
    private static final Map<UUID, String> LAST_NATIVE = new HashMap<>();
    /**
     * Weak keys, like POSES, so each entity's stride state lives only as long as the entity does.
     */
    private static final Map<LivingEntity, FenrirStride> STRIDES = new WeakHashMap<>();
    /**
     * Scratch buffer for one bone's nine channels, filled in by model.sample. Indices 0-2 are
     * X/Y/Z rotation in degrees, 3-5 are translation offsets and 6-8 are scale, as the transform
     * in render shows. The rendering flag keeps the buffer from being reused mid-bone.
     */
    private static final float[] CHANNEL = new float[9];
    /**
     * Reused for every vertex in the fallback path of draw, so that no vector is allocated per
     * vertex.
     */
    private static final Vector3f VERTEX = new Vector3f();
    private static final Vector3f NORMAL = new Vector3f();
    /**
     * Set for the length of render, so the player event and render itself cannot start a nested
     * render of the same frame.
     */
    private static boolean rendering;
    /**
     * Smoothed camera state for positionCamera. A distance of 4 is the neutral value, and only the
     * part beyond 4 becomes a zoom offset. A cameraTime of 0 means there is no previous frame to
     * measure a delta from.
     */
    private static double cameraBack = 4;
    private static double cameraLift;
    private static long cameraTime;

    /**
     * Creates a FenrirStride for an entity on first use. It returns the stride time that the
     * locomotion and charge-run clips use in place of age.
     */
    private static float stride(LivingEntity entity, float age, double speed) {
        return STRIDES.computeIfAbsent(entity, ignored -> new FenrirStride()).sample(age, speed);
    }

    /**
     * Evicts the oldest pending entry only when more than 256 are held, so the map settles at 257
     * after the put. flush then runs right away, so an entity that is already loaded gets its data
     * without waiting for the next tick.
     */
    public static void accept(FenrirNetwork.Sync sync) {
        if (PENDING.size() > 256) PENDING.remove(PENDING.keySet().iterator().next());
        PENDING.put(sync.uuid(), sync);
        flush();
    }

    /**
     * Applies each pending sync whose id resolves to a living entity with the same UUID. Syncs
     * that do not match stay pending, and the client tick retries them. Iterating over a copy
     * allows entries to be removed during the loop.
     */
    private static void flush() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;
        for (FenrirNetwork.Sync sync : new ArrayList<>(PENDING.values())) {
            Entity entity = minecraft.f_91073_.m_6815_(sync.id());
            if (entity instanceof LivingEntity living && entity.m_20148_().equals(sync.uuid())) {
                PENDING.remove(sync.uuid());
                // Every sync key and move key is removed before the merge, so a key left out of
                // the new payload does not survive from an older sync.
                for (String key : FenrirController.SYNC_KEYS) entity.getPersistentData().m_128473_(key);
                for (FenrirMove move : FenrirMove.values()) entity.getPersistentData().m_128473_(move.key());
                // The form is compared before and after the merge, and m_6210_ is called only when
                // the value changes.
                int before = FenrirController.form(entity);
                entity.getPersistentData().m_128391_(sync.data());
                KNOWN.put(sync.uuid(), sync.id());
                if (before != FenrirController.form(entity)) entity.m_6210_();
                FenrirParts.align(living);
            }
        }
    }

    /**
     * Lowercases the name, then tests substrings in a fixed order: guard, then backstep, then
     * sword, slash or attack, then punch. For example, "Guard_Slash" gives block because guard is
     * tested first, and "punch_left" gives claw_left. A name with none of these substrings, or a
     * null name, gives null.
     */
    private static String nativeClip(String name) {
        if (name == null) return null;
        name = name.toLowerCase(Locale.ROOT);
        return name.contains("guard") ? "block" : name.contains("backstep") ? "backstep" : name.contains("sword")
            || name.contains("slash") || name.contains("attack") ? "sword" : name.contains("punch")
            ? name.contains("left") ? "claw_left" : "claw_right" : null;
    }

    public static void nativeAnimation(Player player, String name, boolean restart) {
    }

    /**
     * Runs at the highest priority and, for any non-zero form, cancels the player render and draws
     * the Fenrir mesh instead. The rendering check lets render draw a player without this handler
     * intercepting it again.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void renderPlayer(RenderPlayerEvent.Pre event) {
        if (rendering || FenrirController.form(event.getEntity()) == 0) return;
        event.setCanceled(true);
        render(event.getEntity(), event.getEntity().m_146908_(), event.getPartialTick(), event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight());
    }

    /**
     * Handles only attack triggers, and only when a local player exists, f_91080_ is null and the
     * form is non-zero. Form 2 cancels the attack and its swing and sends a Melee packet to the
     * server. Any other non-zero form passes punch_right or sword_to_right to nativeAnimation.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void input(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null || !event.isAttack() || FenrirController.form(minecraft.f_91074_) == 0) return;
        if (FenrirController.form(minecraft.f_91074_) == 2) {
            event.setCanceled(true);
            event.setSwingHand(false);
            FenrirNetwork.CHANNEL.sendToServer(new FenrirNetwork.Melee());
        } else nativeAnimation(minecraft.f_91074_,
            minecraft.f_91074_.m_21205_().m_41619_() ? "punch_right" : "sword_to_right", true);
    }

    /**
     * Chooses a clip and a clip time from the persistent data, poses every bone with a blend from
     * the previous clip, and draws the mesh, plus the Jaws effect when it is active. The push at
     * the start is matched by the pop in finally, which also clears the rendering flag when an
     * exception is thrown.
     */
    public static void render(LivingEntity entity, float bodyYaw, float partial, PoseStack stack, MultiBufferSource source, int packed) {
        if (rendering || entity.m_20145_()) return;
        rendering = true;
        stack.m_85836_();
        try {
            int fruit = FenrirController.form(entity);
            // This name also keys PoseState, so loading a different model name resets the blend
            // arrays.
            String modelName = "fenrir_full";
            FenrirMesh model = FenrirMesh.get(modelName);
            // Age in seconds, including the partial tick. For example, tick 100 with partial 0.5
            // gives 5.025.
            float age = (entity.f_19797_ + partial) / 20;
            long world = entity.m_9236_().m_46467_();
            int action = entity.getPersistentData().m_128451_("FenrirAction173");
            // Seconds since FenrirActionStart173. For example, world time 1200 with a start of
            // 1180 and partial 0 gives 1.0.
            float local = (world - entity.getPersistentData().m_128454_("FenrirActionStart173") + partial) / 20;
            double quiet = entity.m_20184_().m_82542_(1, 0, 1).m_82553_();
            float sprint = stride(entity, entity.f_19797_ + partial, quiet);
            String clip = "idle";
            float time = age;
            // Stored actions are move ordinals plus one, so 0 means no action. For Charge, a
            // non-zero shatter time wins over a launch time, and a Charge with neither plays the
            // windup.
            if (action == FenrirMove.CHARGE.ordinal() + 1) {
                long launched = entity.getPersistentData().m_128454_("FenrirChargeLaunch181");
                long shattered = entity.getPersistentData().m_128454_("FenrirMoonShatter181");
                if (shattered > 0) {
                    clip = "moon_recover";
                    time = (world - shattered + partial) / 20;
                } else if (launched > 0) {
                    clip = "moon_run";
                    time = sprint;
                } else {
                    clip = "moon_windup";
                    time = local;
                }
            } else if (action == FenrirMove.ULTIMATE.ordinal() + 1) {
                clip = "sun_beam";
                time = local;
            } else if (action == 50) {
                // Action 50 plays the idle clip rather than a move clip.
                clip = "idle";
                time = age;
            } else if (action >= 40 && action <= 43) {
                clip = switch (action) {
                    case 40 -> "claw_right";
                    case 41 -> "claw_left";
                    case 42 -> "bite";
                    default -> "ground_slam";
                };
                time = local * (entity.getPersistentData().m_128459_("FenrirMeleeRate182") > 1 ? 1.15F : 1)
                    * (action == 43 ? 1.6F : action == 42 ? 0.9F : 1.1F) / 0.6F;
            } else if (action > 0 && action <= FenrirMove.values().length) {
                clip = FenrirMove.at(action - 1).clip;
                time = local;
            } else if (MinePieceCombat.guarding(entity) || entity.m_6144_()) {
                clip = "guard";
            } else {
                // Below a speed of 0.03 the entity counts as standing. Above it, sprint is used
                // when m_20142_ is set, run above 0.2, and walk otherwise, all timed by the
                // stride. A standing entity with f_20916_ > 0 plays stagger; for example, f_20916_
                // = 4 at partial 0 gives (10-4)/20 = 0.3 s.
                double speed = entity.m_20184_().m_82542_(1, 0, 1).m_82553_();
                if (speed > 0.03) {
                    clip = entity.m_20142_() ? "sprint" : speed > 0.2 ? "run" : "walk";
                    time = sprint;
                } else if (entity.f_20916_ > 0) {
                    clip = "stagger";
                    time = (10 - entity.f_20916_ + partial) / 20;
                }
            }
            // While a launched Charge is running, the stored FenrirChargeYaw181 replaces the
            // interpolated yaw, so the model keeps that heading.
            float yaw = Mth.m_14189_(partial, entity.f_19859_, entity.m_146908_());
            if (action == FenrirMove.CHARGE.ordinal() + 1
                && entity.getPersistentData().m_128454_("FenrirChargeLaunch181") > 0L)
                yaw = (float) entity.getPersistentData().m_128459_("FenrirChargeYaw181");
            stack.m_252781_(Axis.f_252436_.m_252977_(180 - yaw));
            // The tilt grows 4 degrees per tick of f_20919_ and stops at 90. For example, 10 gives
            // 40 degrees, and 23 or more gives 90.
            if (entity.f_20919_ > 0) stack.m_252781_(Axis.f_252403_.m_252977_(Math.min(90, (entity.f_20919_ + partial) * 4)));
            PoseState pose = POSES.get(entity);
            // PoseState is created again when it is missing or was built for another model,
            // because its arrays are sized to that model's bone count.
            if (pose == null || !pose.model.equals(modelName)) POSES.put(entity, pose = new PoseState(modelName, model.pose.length));
            // On a clip change, the pose drawn last is copied into previous and the switch time is
            // recorded. The new clip then blends from exactly what was last on screen.
            if (!clip.equals(pose.clip)) {
                pose.clip = clip;
                pose.transition = age;
                for (int index = 0; index < pose.last.length; index++) System.arraycopy(pose.last[index], 0, pose.previous[index], 0, 9);
            }
            // mix rises from 0 to 1 over 0.125 s and is then smoothstepped. At 0.03125 s the raw
            // value is 0.25, which becomes 0.25²*(3-0.5) ≈ 0.156; at 0.0625 s it is 0.5.
            float mix = Math.max(0, Math.min(1, (age - pose.transition) * 8));
            mix = mix * mix * (3 - 2 * mix);
            // Parentless bones start from the pose stack's current matrix, so the yaw and tilt
            // applied above reach the whole model.
            Matrix4f root = stack.m_85850_().m_252922_();
            int head = -1;
            int weapon = -1;
            boolean reform = entity.getPersistentData().m_128454_("FenrirRageUntil173") > world;
            float fang = (float) FenrirController.crouch(entity);
            // A child copies its parent's pose[] entry, so a parent must come before its children
            // in the bone list. Otherwise the child would use the parent's matrix from the
            // previous frame.
            for (int index = 0; index < model.pose.length; index++) {
                Geometry.Bone bone = model.geometry.bones.get(index);
                model.sample(clip, bone.name(), time, CHANNEL);
                // MoonBreakerGround may change CHANNEL during Charge only, before the bone
                // overrides and the blend below.
                if (action == FenrirMove.CHARGE.ordinal() + 1)
                    MoonBreakerGround.apply(entity, model, index, clip, time, root, CHANNEL);
                if (bone.name().contains("glowing_eyes") && (action == FenrirMove.CHARGE.ordinal() + 1 || reform
                    || action == FenrirMove.ULTIMATE.ordinal() + 1)) {
                    // Eyes swell slightly over the first 1.5 seconds of the move.
                    float step = 1 + Math.min(1, local / 1.5F) * 0.2F;
                    // Only X and Y scale change; channel 8 keeps the sampled Z scale. For example,
                    // local 0.75 gives a step of 1.1, and from 1.5 s on the step stays at 1.2.
                    CHANNEL[6] *= step;
                    CHANNEL[7] *= step;
                }
                // In form 2 the neck drops 65 degrees and 1.04 units per unit of crouch; for
                // example, fang 0.5 gives -32.5 degrees and -0.52.
                if (bone.name().equals("neck") && fruit == 2 && fang > 0) {
                    CHANNEL[0] -= 65 * fang;
                    CHANNEL[4] -= 1.04F * fang;
                }
                // With no action, the head follows m_146909_ clamped to -20..25, so a value of 40
                // pitches the head by -25.
                if (bone.name().equals("head") && action == 0) {
                    CHANNEL[0] -= Math.max(-20, Math.min(25, entity.m_146909_()));
                }
                // During any action the bindings shake by up to 0.75 degrees on Z. Adding index to
                // the phase keeps the binding bones out of step with each other.
                if (bone.name().contains("bindings") && action > 0)
                    CHANNEL[2] += (float) Math.sin(age * 38 + index) * 0.75F;
                // Writes the blended value back into CHANNEL and into last. At mix 1 the previous
                // snapshot no longer has any effect.
                for (int channel = 0; channel < 9; channel++) {
                    CHANNEL[channel] = pose.previous[index][channel]
                        + (CHANNEL[channel] - pose.previous[index][channel]) * mix;
                    pose.last[index][channel] = CHANNEL[channel];
                }
                Matrix4f frame = model.pose[index];
                if (bone.parent() < 0) frame.set(root);
                else frame.set(model.pose[bone.parent()]);
                // Moves to the bone pivot plus the translation offsets, rotates Z, then Y, then X,
                // scales, and moves back by the pivot. Rotation and scale therefore happen about
                // the pivot. Scale is clamped to 0.0001, so a zero or negative channel never
                // collapses or mirrors the bone.
                frame.translate(CHANNEL[3] + bone.x(), CHANNEL[4] + bone.y(), CHANNEL[5] + bone.z())
                    .rotateZ((float) Math.toRadians(CHANNEL[2]))
                    .rotateY((float) Math.toRadians(CHANNEL[1]))
                    .rotateX((float) Math.toRadians(CHANNEL[0]))
                    .scale(Math.max(0.0001F, CHANNEL[6]), Math.max(0.0001F, CHANNEL[7]), Math.max(0.0001F, CHANNEL[8]))
                    .translate(-bone.x(), -bone.y(), -bone.z());
                // Derives the normal matrix from the finished pose, for the vertex normals in
                // draw.
                frame.normal(model.normal[index]);
                boolean broken = reform || action == FenrirMove.ULTIMATE.ordinal() + 1 && local > 1.5F;
                // Ticks left until FenrirReformUntil173; zero or less means that no reform
                // countdown is running.
                long formUntil = entity.getPersistentData().m_128454_("FenrirReformUntil173") - world;
                // Only bindings bones can be hidden here. During a countdown they come back in
                // index%5 groups: formUntil 32 gives (40-32)/8 = 1, which shows only index%5 == 0,
                // and 8 gives 4. At 40 or above, no group shows.
                model.visible[index] = !bone.name().contains("bindings")
                    || !broken && (formUntil <= 0 || index % 5 < (40 - formUntil) / 8);
                // The name rules below run after the general rule, and a later assignment
                // overrides an earlier one for the same bone.
                if (bone.name().startsWith("moon_chain_"))
                    model.visible[index] = action == FenrirMove.CHARGE.ordinal() + 1;
                if (bone.name().endsWith("ankle_bindings") && action == FenrirMove.CHARGE.ordinal() + 1)
                    model.visible[index] = false;
                if (bone.name().startsWith("rage_glow_")) model.visible[index] = reform;
                if (bone.name().equals("muzzle_bindings"))
                    model.visible[index] = (action == FenrirMove.SHATTER.ordinal() + 1
                        || action == FenrirMove.ULTIMATE.ordinal() + 1) && !broken;
                if (bone.name().equals("itemMainHand")) weapon = index;
                if (bone.name().equals("head")) head = index;
            }
            // When f_20916_ > 0 the overlay comes from OverlayTexture.m_118093_; otherwise the
            // default f_118083_ is used.
            draw(model, TEXTURE, source, packed, entity.f_20916_ > 0 ? OverlayTexture.m_118093_(0, OverlayTexture.m_118096_(true)) : OverlayTexture.f_118083_);
            // Shown only in form 2 during Jaws, for local times of 0.3 s up to 2.1 s. The mouth
            // position comes from FenrirSockets. The sun effect is tilted by the crouch, shrunk to
            // 0.45 and turned 160 degrees per second. Its own push and pop keep the outer pop in
            // finally matched.
            if (fruit == 2 && action == FenrirMove.JAWS.ordinal() + 1 && local >= 0.3F && local < 2.1F) {
                Vec3 mouth = FenrirSockets.local(fruit, action, local, fang);
                stack.m_85836_();
                stack.m_85837_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_);
                stack.m_252781_(Axis.f_252529_.m_252977_(-55 * fang));
                stack.m_85841_(0.45F, 0.45F, 0.45F);
                stack.m_252781_(Axis.f_252403_.m_252977_(local * 160));
                effect("sun", stack, source, 0xF000F0);
                stack.m_85849_();
            }
        } finally {
            stack.m_85849_();
            rendering = false;
        }
    }

    /**
     * model.render is tried first, and a true result means the mesh has been drawn. The fallback
     * writes every visible bone's vertices through the bone's pose and normal matrices, using the
     * entity-cutout type built from the texture.
     */
    private static void draw(FenrirMesh model, ResourceLocation texture, MultiBufferSource source, int packed, int overlay) {
        if (model.render(texture, source, packed, overlay, false, 1)) return;
        VertexConsumer consumer = source.m_6299_(RenderType.m_110458_(texture));
        for (int index = 0; index < model.pose.length; index++) {
            if (!model.visible[index]) continue;
            float[] vertices = model.geometry.bones.get(index).vertices();
            // Bones that FenrirMesh marks as emissive use a fixed light value in place of packed.
            int light = FenrirMesh.emissive(model.geometry.bones.get(index).name()) ? 0x00F000F0 : packed;
            // Each vertex takes eight floats: a position, two texture coordinates and a normal.
            // The array length must therefore be a multiple of 8.
            for (int vertex = 0; vertex < vertices.length; vertex += 8) {
                model.pose[index].transformPosition(vertices[vertex], vertices[vertex + 1], vertices[vertex + 2], VERTEX);
                model.normal[index].transform(vertices[vertex + 5], vertices[vertex + 6], vertices[vertex + 7], NORMAL);
                consumer.m_5483_(VERTEX.x, VERTEX.y, VERTEX.z).m_6122_(255, 255, 255, 255)
                    .m_7421_(vertices[vertex + 3], vertices[vertex + 4]).m_86008_(overlay)
                    .m_85969_(light).m_5601_(NORMAL.x, NORMAL.y, NORMAL.z).m_5752_();
            }
        }
    }

    /**
     * Every bone of the fx mesh takes the current stack matrix unchanged, with no bone hierarchy,
     * and only bones named exactly root are shown. The caller sets placement and size through the
     * stack.
     */
    static void effect(String root, PoseStack stack, MultiBufferSource source, int packed) {
        FenrirMesh fx = FenrirMesh.get("fenrir_fx");
        for (int index = 0; index < fx.pose.length; index++) {
            fx.pose[index].set(stack.m_85850_().m_252922_());
            fx.pose[index].normal(fx.normal[index]);
            fx.visible[index] = fx.geometry.bones.get(index).name().equals(root);
        }
        draw(fx, TEXTURE, source, packed, OverlayTexture.f_118083_);
    }

    @SubscribeEvent
    public static void world(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;
        MoonBreakerClient.world(event, KNOWN.values());
        FenrirSolarClient.world(event, KNOWN.values());
        Vec3 camera = event.getCamera().m_90583_();
        long world = minecraft.f_91073_.m_46467_();
        PoseStack stack = event.getPoseStack();
        MultiBufferSource source = minecraft.m_91269_().m_110104_();
        int drawn = 0;
        for (int id : new ArrayList<>(KNOWN.values())) {
            if (!(minecraft.f_91073_.m_6815_(id) instanceof LivingEntity entity) || !entity.m_6084_()
                || entity.m_20182_().m_82557_(camera) > 96 * 96) continue;
            CompoundTag data = entity.getPersistentData();
            int action = data.m_128451_("FenrirAction173");
            boolean bound = data.m_128454_("FenrirBoundUntil173") > world;
            boolean effect = FenrirController.form(entity) == 2
                && (action == FenrirMove.STORM.ordinal() + 1 || action == FenrirMove.ULTIMATE.ordinal() + 1);
            // drawn counts only entities that pass both checks. Effects therefore stop after 24
            // entities per frame, whatever the size of KNOWN.
            if ((!bound && !effect) || ++drawn > 24) continue;
            if (bound) {
                stack.m_85836_();
                stack.m_85837_(entity.m_20185_() - camera.f_82479_, entity.m_20186_() - camera.f_82480_, entity.m_20189_() - camera.f_82481_);
                // The binding fits the entity's size, with at least 0.7 across and 0.4 tall.
                stack.m_85841_(Math.max(0.7F, entity.m_20205_()), Math.max(0.4F, entity.m_20206_() / 2), Math.max(0.7F, entity.m_20205_()));
                effect("binding", stack, source, 0xF000F0);
                stack.m_85849_();
            }
            // The storm visuals below apply only to form 2, even for an entity that is bound.
            if (FenrirController.form(entity) != 2) continue;
            int local = data.m_128451_("FenrirAction173");
            float age = (world - data.m_128454_("FenrirActionStart173") + event.getPartialTick()) / 20;
            // The cloud sits 17 units above the aim point. The seal is drawn only when m_82556_ of
            // the strike point is positive, which excludes the zero vector.
            if (local == FenrirMove.STORM.ordinal() + 1) {
                Vec3 above = FenrirController.point(entity, "FenrirAim");
                Vec3 strike = FenrirController.point(entity, "FenrirStrike");
                stack.m_85836_();
                stack.m_85837_(above.f_82479_ - camera.f_82479_, above.f_82480_ + 17 - camera.f_82480_, above.f_82481_ - camera.f_82481_);
                stack.m_85841_(1, 1, 1);
                effect("cloud", stack, source, 0xA800C0);
                stack.m_85849_();
                stormRain(entity, above, strike, world, event.getPartialTick(), camera, stack, source);
                if (strike.m_82556_() > 0) {
                    stack.m_85836_();
                    stack.m_85837_(strike.f_82479_ - camera.f_82479_, strike.f_82480_ + 0.1 - camera.f_82480_, strike.f_82481_ - camera.f_82481_);
                    stack.m_85841_(2.4F, 1, 2.4F);
                    effect("seal", stack, source, 0xF000F0);
                    stack.m_85849_();
                }
            }
        }
    }

    /**
     * The rain drops 0.15 per tick and repeats every 10 ticks, from 1 above the source down to
     * about 0.5 below it. For example, with world%10 = 4 and partial 0 it is drawn 0.4 above.
     * Lightning shows for 5 ticks after FenrirLightning180.
     */
    private static void stormRain(LivingEntity entity, Vec3 source, Vec3 strike, long world, float partial, Vec3 camera, PoseStack stack, MultiBufferSource buffers) {
        stack.m_85836_();
        stack.m_85837_(source.f_82479_ - camera.f_82479_, source.f_82480_ + 1 - ((world + partial) % 10) * 0.15 - camera.f_82480_, source.f_82481_ - camera.f_82481_);
        effect("rain", stack, buffers, 0xC000C0);
        stack.m_85849_();
        long lightning = entity.getPersistentData().m_128454_("FenrirLightning180");
        if (lightning > 0 && world - lightning >= 0 && world - lightning < 5) {
            stack.m_85836_();
            stack.m_85837_(strike.f_82479_ - camera.f_82479_, strike.f_82480_ - camera.f_82480_, strike.f_82481_ - camera.f_82481_);
            // Height scale is (source.y+17-strike.y)/17, clamped to 0.1..4. For example, a source
            // 17 above the strike gives 34/17 = 2.
            stack.m_85841_(1, (float) Math.max(0.1, Math.min(4, (source.f_82480_ + 17 - strike.f_82480_) / 17)), 1);
            effect("lightning", stack, buffers, 0xF000F0);
            stack.m_85849_();
        }
    }

    @SubscribeEvent
    public static void camera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;
        long world = minecraft.f_91073_.m_46467_();
        float strength = 0;
        for (int id : KNOWN.values()) {
            Entity entity = minecraft.f_91073_.m_6815_(id);
            if (entity != null && entity.getPersistentData().m_128454_("FenrirShake173") > world)
                strength = Math.max(strength, (float) Math.max(0,
                    1 - entity.m_20182_().m_82554_(event.getCamera().m_90583_()) / 32));
        }
        if (strength > 0) {
            float time = (world + (float) event.getPartialTick()) * 1.9F;
            event.setPitch(event.getPitch() + (float) Math.sin(time) * strength * 0.32F);
            event.setRoll(event.getRoll() + (float) Math.cos(time * 1.3) * strength * 0.2F);
        }
    }

    /** Fog dimming factor from nearby full-form Fenrirs casting or recently landing the solar ultimate. */
    public static float eclipseDim(Vec3 camera, float partial) {
        // The contribution is 0 unless the ultimate is being cast or FenrirSolarImpact182 is under
        // 54 ticks old. Entities more than 64 units away are ignored.
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return 0;
        long world = minecraft.f_91073_.m_46467_();
        float best = 0;
        for (int id : KNOWN.values()) {
            if (!(minecraft.f_91073_.m_6815_(id) instanceof LivingEntity entity) || !entity.m_6084_()
                || FenrirController.form(entity) != 2) continue;
            CompoundTag data = entity.getPersistentData();
            long impact = data.m_128454_("FenrirSolarImpact182");
            boolean casting = data.m_128451_("FenrirAction173") == FenrirMove.ULTIMATE.ordinal() + 1;
            if (!casting && (impact <= 0 || world - impact >= 54)) continue;
            double distance = Math.sqrt(entity.m_20182_().m_82557_(camera));
            if (distance > 64) continue;
            // age ramps up over 18 ticks from the action start. after holds at 1 until 20 ticks
            // past impact and reaches 0 at 54. For example, 9 ticks into a cast with no impact at
            // 32 units gives 0.5*1*0.5 = 0.25.
            float age = Math.max(0, Math.min(1, (world - data.m_128454_("FenrirActionStart173") + partial) / 18));
            float after = impact > 0 ? Math.max(0, Math.min(1, 1 - (world - impact + partial - 20) / 34)) : 1;
            best = Math.max(best, age * after * (float) (1 - distance / 64));
        }
        return best;
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.ComputeFogColor event) {
        float dim = eclipseDim(event.getCamera().m_90583_(), (float) event.getPartialTick());
        if (dim > 0) {
            event.setRed(event.getRed() * (1 - dim * 0.35F));
            event.setGreen(event.getGreen() * (1 - dim * 0.52F));
            event.setBlue(event.getBlue() * (1 - dim * 0.45F));
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        flush();
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;
        for (var entry : new ArrayList<>(KNOWN.entrySet())) {
            Entity entity = minecraft.f_91073_.m_6815_(entry.getValue());
            if (entity instanceof LivingEntity living && entity.m_20148_().equals(entry.getKey())) FenrirParts.align(living);
            else {
                KNOWN.remove(entry.getKey());
                NATIVE.remove(entry.getKey());
                LAST_NATIVE.remove(entry.getKey());
            }
        }
    }

    /**
     * Returns true only when it applied an offset to the camera. When state is null after leaving
     * the form, it keeps easing back toward 4 and snaps once within 0.01.
     */
    public static boolean positionCamera(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        FruitForms.State state = FruitForms.state(event.getCamera().m_90592_());
        boolean active = state != null && state.kind() == FenrirController.BEAST_KIND;
        // Resets and hands control back when in first person or in another fruit form.
        if (minecraft.f_91066_.m_92176_().m_90612_() || state != null && !active) {
            cameraBack = 4;
            cameraLift = 0;
            cameraTime = 0;
            return false;
        }
        if (!active && cameraBack < 4.01) {
            cameraBack = 4;
            cameraLift = 0;
            return false;
        }
        long now = System.nanoTime();
        // delta is clamped to 0..0.08 s, and the first frame assumes 0.016. With 0.016 the blend
        // is 1-e^-0.112 ≈ 0.106, so easing from 4 toward 8 gives about 4.42.
        double delta = cameraTime == 0 ? 0.016 : Math.min(0.08, Math.max(0, (now - cameraTime) / 1_000_000_000.0));
        cameraTime = now;
        double blend = 1 - Math.exp(-delta * 7);
        cameraBack += ((active ? state.camera() : 4) - cameraBack) * blend;
        cameraLift += ((active && state.kind() == FenrirController.BEAST_KIND ? 2.6 : 0) - cameraLift) * blend;
        FenrirCameraAccess camera = (FenrirCameraAccess) event.getCamera();
        // Only the distance beyond 4 is zoomed, and the camera is also lifted by cameraLift
        // through the mixin accessor.
        camera.newEraFenrirMove(-camera.newEraFenrirZoom(Math.max(0, cameraBack - 4)), cameraLift, 0);
        return true;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        PENDING.clear();
        KNOWN.clear();
        POSES.clear();
        STRIDES.clear();
        NATIVE.clear();
        LAST_NATIVE.clear();
        cameraBack = 4;
        cameraLift = 0;
        cameraTime = 0;
    }

    private FenrirClient() {
    }

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        Player player = minecraft.f_91074_;
        if (player == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null || !FenrirController.fruit(player) || player
            .getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(data -> !data.UseDevilAbilities).orElse(true))
            return;
        FenrirMove move = FenrirMove.at(FenrirController.selected(player));
        long delay = Math.max(0, player.getPersistentData().m_128454_(move.key()) - minecraft.f_91073_.m_46467_());
        boolean restore = move == FenrirMove.BEAST && FenrirController.form(player) == 2;
        if (restore) delay = 0;
        // Remaining ticks are rounded up to whole seconds, so 21 ticks show 2s and 20 show 1s.
        String text = (restore ? "Return to Human Form" : move.title) + "  " + (delay == 0 ? "Ready" : (delay + 19) / 20 + "s");
        if (move == FenrirMove.HOWL) text += " | Instant Conqueror's burst";
        if (move == FenrirMove.CHARGE) {
            if (player.getPersistentData().m_128451_("FenrirAction173") == FenrirMove.CHARGE.ordinal() + 1) {
                long charge = minecraft.f_91073_.m_46467_() - player.getPersistentData().m_128454_("FenrirActionStart173");
                // While Charge is active, the text shows the current phase. Before 30 ticks it
                // shows progress toward 1.5 s, for example 15 ticks gives 0.8 / 1.5s.
                text = player.getPersistentData().m_128454_("FenrirMoonShatter181") > 0 ? "Moon Breaker: Moon Shatter"
                    : player.getPersistentData().m_128454_("FenrirChargeLaunch181") > 0 ? "Moon Breaker: Charging Forward"
                    : charge < 30 ? "Moon Breaker: Charging " + String.format(Locale.ROOT, "%.1f", charge / 20.0) + " / 1.5s"
                    : "Moon Breaker: Release to Rush";
            } else text += "  |  " + (int) FenrirController.energyCost(player, move) + " energy, hold to aim";
        }
        // Right-aligned with a 10-pixel margin, but never placed left of x = 8.
        int width = minecraft.m_91268_().m_85445_() - minecraft.f_91062_.m_92895_(text) - 10;
        event.getGuiGraphics().m_280056_(minecraft.f_91062_, text, Math.max(8, width), 12, delay == 0 ? 0xF1B83E : 0xDDD9C9, true);
    }

    /**
     * Pairs a clip name with a start value; it is the value type of NATIVE.
     */
    private record NativeClip(String clip, long start) {
    }

    /**
     * Per-entity blend state. last holds the channels drawn this frame, and previous holds the
     * snapshot taken at the last clip change. Because clip starts empty, the first render always
     * counts as a clip change.
     */
    private static final class PoseState {
        private String model;
        private String clip = "";
        private float transition;
        private float[][] previous;
        private float[][] last;

        private PoseState(String model, int bones) {
            this.model = model;
            previous = new float[bones][9];
            last = new float[bones][9];
            // last starts at unit scale, so the first snapshot blends from an unscaled pose rather
            // than a zero scale.
            for (float[] channel : last) {
                channel[6] = 1;
                channel[7] = 1;
                channel[8] = 1;
            }
        }
    }

    @Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Reload {
        private static void warm() {
            FenrirMesh.get("fenrir_full");
            FenrirMesh.get("fenrir_fx");
            FenrirMesh.get("fenrir_moon");
            FenrirMesh.get("fenrir_moon_shock");
            FenrirMesh.get("fenrir_solar");
            FenrirMesh.get("fenrir_shatter");
        }

        @SubscribeEvent
        public static void setup(FMLClientSetupEvent event) {
            event.enqueueWork(Reload::warm);
        }

        @SubscribeEvent
        public static void reload(RegisterClientReloadListenersEvent event) {
            // Clearing the cache before loading again makes the next get build each mesh from the
            // reloaded resources.
            event.registerReloadListener((ResourceManagerReloadListener) manager -> {
                FenrirMesh.clear();
                warm();
            });
        }
    }
}
