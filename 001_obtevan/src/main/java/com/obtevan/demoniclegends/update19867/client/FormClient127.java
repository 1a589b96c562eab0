/*
 * Client-side hooks that draw entities in the Nika or Imu form as a rigged mesh, lock player input
 * and camera while FormState127 reports the local player locked, and keep entity sizes refreshed.
 * The player and imu methods and the GeoRenderEvent handler pick a clip and time and pass them to
 * draw, which renders FormMesh127 through NikaArmsClient150. The tick handler owns the saved
 * camera type in previous and clears SIZES when the client's level object changes. logout restores
 * the camera, then empties SIZES and the RestingAnimation135 and FormMesh127 caches.
 */
package com.obtevan.demoniclegends.update19867.client;

import com.obtevan.demoniclegends.client.FruitFormClient;
import com.obtevan.demoniclegends.combat19538.Gear5Network19538;
import com.obtevan.demoniclegends.combat19538.client.Gear5Client19538;
import com.obtevan.demoniclegends.combat19541.Gear5Moves19541;
import com.obtevan.demoniclegends.hak19525.client.HakForms19525;
import com.obtevan.demoniclegends.update19867.FormState127;
import com.obtevan.demoniclegends.update19870.NikaPolicy130;
import com.obtevan.demoniclegends.update19870.client.Freecam130;
import com.obtevan.demoniclegends.update19871.Prison131;
import com.obtevan.demoniclegends.update19878.client.NikaArmsClient150;
import com.obtevan.demoniclegends.update19885.client.Opaque157;
import com.obtevan.neronaimu.ImuEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.event.GeoRenderEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class FormClient127 {
    /**
     * Camera type in effect before the lock began; non-null means tick has overridden the camera
     * and still has to restore it.
     */
    private static CameraType previous;
    /**
     * Last seen f_91073_ value; a different object means a new level, so the ids held in SIZES no
     * longer apply.
     */
    private static Object world;
    /**
     * Entity id mapped to the form bitmask computed in size; only nonzero masks are stored.
     */
    private static final Map<Integer, Integer> SIZES = new HashMap<>();

    public static boolean blockedKey(KeyMapping key) {
        // Keys are blocked only while locked; NikaPolicy130 decides per key and is told whether
        // Freecam130 is detached.
        return locked() && NikaPolicy130.blockKey(key.m_90860_(), Freecam130.detached());
    }

    public static boolean watchCamera() {
        return locked() && !Freecam130.detached();
    }

    public static boolean locked() {
        // With no local player, nothing counts as locked.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player != null && FormState127.locked(player);
    }

    private static void draw(LivingEntity entity, String id, String clip, double time, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        pose.m_85836_();
        // The finally makes the closing call on pose run even when rendering throws, so it always
        // pairs with the call before the try.
        try {
            float body = Mth.m_14189_(partial, entity.f_20884_, entity.f_20883_);
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - body));
            // When f_20919_ is positive, a second rotation is added that grows by 4 per unit and
            // is capped at 90; at f_20919_ 10 and partial 0.5 it is 42.
            if (entity.f_20919_ > 0) {
                pose.m_252781_(
                        Axis.f_252403_.m_252977_(Math.min(90.0F, (entity.f_20919_ + partial) * 4.0F)));
            }
            // Ambient time is f_19797_ plus partial, divided by 20, so 40 at partial 0.5 gives
            // 2.025; the overlay flag is true while f_20916_ or f_20919_ is positive.
            NikaArmsClient150.render(FormMesh127.get(id), pose, buffers, clip, time,
                    (entity.f_19797_ + partial) / 20.0, light, OverlayTexture
                            .m_118090_(0.0F, entity.f_20916_ > 0 || entity.f_20919_ > 0),
                    entity);
        } finally {
            pose.m_85849_();
        }
    }

    public static boolean imu(ImuEntity entity, float value, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        // False tells the caller to render the entity as usual; true means this method took over,
        // even when it draws nothing.
        if (!FormState127.imu(entity)) return false;
        // An avatar is drawn only while FruitFormClient is rendering the player model; otherwise
        // returning true suppresses it entirely.
        if (entity.avatar() && !FruitFormClient.renderingPlayerModel()) return true;
        String clip = entity.combatClip();
        double time = entity.combatTime(partial);
        // Skill value 1657 replaces the combat clip with a sword attack timed from the entity's
        // own tick count.
        if (entity.getPersistentData().m_128459_("skill") == 1657.0D) {
            clip = "speed_attack_sword";
            time = (entity.f_19797_ + partial) / 20.0D;
        }
        // With no combat clip, m_165924_ of the motion above 0.01 picks walk and anything slower
        // picks idle, both timed by renderAge.
        if (clip == null || clip.isEmpty()) {
            clip = entity.m_20184_().m_165924_() > 0.01D ? "walk" : "idle";
            time = entity.renderAge(partial);
        }
        draw(entity, "imu_sovereign127", clip, time, partial, pose, buffers, light);
        return true;
    }

    /** Picks the clip: resting idle, networked move, Hak animation, NPC move, locomotion, then punches. */
    private static String clip(LivingEntity entity) {
        // Resting plays idle only with no networked move, no f_20911_ or f_20913_ activity and
        // almost no motion, so any of those overrides the rest pose.
        if (FormState127.resting(entity) && Gear5Client19538.nativeState127(entity) == null
                && !entity.f_20911_ && entity.f_20913_ <= 0
                && entity.m_20184_().m_165924_() <= 0.004D)
            return Opaque157.nikaClip("idle");
        String net = Gear5Client19538.clip(entity);
        if (net != null) return Opaque157.nikaClip(net);
        if (entity instanceof Player player) {
            // Hak results of empty, undefined or idle are ignored, leaving the later steps to
            // choose the clip.
            String hak = HakForms19525.nativeAnimation127(player, true);
            if (hak != null && !hak.equals("empty") && !hak.equals("undefined")
                    && !hak.equals("idle")) return Opaque157.nikaClip(hak);
        }
        if (entity instanceof LuffyWanoCountryEntity) {
            AttributeInstance anim =
                    entity.m_21051_(MinepieceModAttributes.ANIMATION_1.get());
            // A missing ANIMATION_2 counts as stage 1; a present value is rounded, so 2.6 becomes
            // 3.
            if (anim != null && anim.m_22115_() != 0.0D) {
                AttributeInstance stage =
                        entity.m_21051_(MinepieceModAttributes.ANIMATION_2.get());
                String move = Gear5Moves19541.nativeClip(anim.m_22115_(),
                        stage == null ? 1 : (int) Math.round(stage.m_22115_()));
                // A plain idle from the move table becomes standing_idle, leaving idle to the
                // resting case above.
                return Opaque157.nikaClip("idle".equals(move) ? "standing_idle" : move);
            }
        }
        // Integer division alternates the fists every 12 ticks: 0 to 11 punch right, 12 to 23
        // punch left.
        if (entity.f_20911_ || entity.f_20913_ > 0)
            return Opaque157.nikaClip((entity.f_19797_ / 12) % 2 == 0 ? "punch_right"
                    : "punch_left");
        return Opaque157.nikaClip(entity
                .m_20184_().m_165924_() > 0.004D ? entity
                        .m_20142_() ? "sprint"
                                : "walk" : "standing_idle");
    }

    public static boolean player(LivingEntity entity, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        if (!FormState127.nika(entity)) return false;
        // A networked move instead counts from its start on the level's m_46467_ clock, clamped at
        // zero; a swing uses f_20913_ times 0.5.
        double time = (entity.f_19797_ + partial) / 20.0D;
        Gear5Network19538.State net = Gear5Client19538.nativeState127(entity);
        if (net != null) time =
                Math.max(0.0D, entity.m_9236_().m_46467_() - net.start() + (double) partial) / 20.0D;
        else if (entity.f_20911_ || entity.f_20913_ > 0)
            time = entity.f_20913_ * 0.50D;
        // RestingAnimation135 may swap the chosen clip for a rest transition, so its result is
        // what gets drawn, not clip(entity).
        RestingAnimation135.Selection gate =
                RestingAnimation135.select(entity, clip(entity), time, partial);
        draw(entity, "nika127", gate.clip(), gate.time(), partial, pose, buffers, light);
        return true;
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void npc(GeoRenderEvent.Entity.Pre event) {
        // Runs ahead of other listeners and cancels the GeckoLib render, so Nika-form entities are
        // drawn only by player.
        if (event.getEntity() instanceof LivingEntity entity && FormState127.nika(entity)) {
            event.setCanceled(true);
            player(entity, event.getPartialTick(), event.getPoseStack(), event.getBufferSource(),
                    event.getPackedLight());
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void input(InputEvent.InteractionKeyMappingTriggered event) {
        // While locked, interaction keys are cancelled and the hand does not swing.
        if (locked()) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    @SubscribeEvent
    public static void size(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Runs only for levels with f_46443_ set.
        if (!entity.m_9236_().f_46443_) return;
        // Form bitmask: 1 Nika, 2 Imu, 4 prison boss, 8 resting; a resting Nika gives 9.
        int state = (FormState127.nika(entity) ? 1 : 0) + (FormState127.imu(entity) ? 2 : 0)
                + (Prison131.boss(entity) ? 4 : 0) + (FormState127.resting(entity) ? 8 : 0);
        // A zero mask removes the entry, so SIZES holds only entities in some form; either call
        // returns the previous mask.
        Integer old = state == 0 ? SIZES.remove(entity.m_19879_())
                : SIZES.put(entity.m_19879_(), state);
        // m_6210_ runs only on a change, such as 9 to 1, 1 to 0, or no entry to any nonzero mask;
        // repeating the same mask does nothing.
        if (old != null && old != state || old == null && state != 0) entity.m_6210_();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Does its work once per tick, in the END phase.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (world != minecraft.f_91073_) {
            SIZES.clear();
            world = minecraft.f_91073_;
        }
        Freecam130.tick();
        // The camera is saved once at the start of a lock, and THIRD_PERSON_BACK is requested only
        // if Freecam130 is not detached.
        if (locked()) {
            if (previous == null) {
                previous = minecraft.f_91066_.m_92176_();
                if (!Freecam130.detached())
                    minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
            }
        } else if (previous != null && !Freecam130.detached()) {
            minecraft.f_91066_.m_92157_(previous);
            previous = null;
        }
        if (minecraft.f_91073_ == null) SIZES.clear();
    }

    @SubscribeEvent
    public static void leave(EntityLeaveLevelEvent event) {
        // Removing the id keeps the entry from outliving the entity.
        if (event.getLevel().f_46443_) SIZES.remove(event.getEntity().m_19879_());
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Logout restores any saved camera and resets every cache, so the next session starts with
        // FormMesh127 rereading its JSON.
        if (previous != null) minecraft.f_91066_.m_92157_(previous);
        previous = null;
        Freecam130.clear();
        SIZES.clear();
        world = null;
        RestingAnimation135.clear();
        FormMesh127.clear();
    }
}
