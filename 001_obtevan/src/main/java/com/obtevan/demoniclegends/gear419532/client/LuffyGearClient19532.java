/*
 * Receives Luffy gear state on the client and drives both the hitbox and a custom gear-four
 * render. state() rejects bad packets, caches each one by entity id with the time it arrived, and
 * copies the form into the CLIENT_FORM persistent int, refreshing dimensions so
 * LuffyGears19532.form() returns it. Each client tick applies the cached forms again and drops
 * entries older than 100 ticks, setting their form back to 0. The cache is emptied when the level
 * changes or the player logs out. The render handler draws the rigged model for a fresh entry and
 * cancels the default GeckoLib render.
 */
package com.obtevan.demoniclegends.gear419532.client;

import com.obtevan.demoniclegends.gear419529.Gear4Moves19529;
import com.obtevan.demoniclegends.gear419529.Gear4Rig19529;
import com.obtevan.demoniclegends.gear419529.client.Gear4Client19529;
import com.obtevan.demoniclegends.gear419532.LuffyGearNetwork19532;
import com.obtevan.demoniclegends.gear419532.LuffyGears19532;
import com.obtevan.demoniclegends.update19867.FormState127;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;

import software.bernie.geckolib.event.GeoRenderEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class LuffyGearClient19532 {
    /**
     * Keyed by entity id. The world field remembers the last client level by reference, so a new
     * level empties the cache.
     */
    private static final Map<Integer, Entry> STATES = new HashMap<>();
    private static Object world;

    public static void state(LuffyGearNetwork19532.State state) {
        Minecraft client = Minecraft.m_91087_();
        // A packet is dropped when there is no level, when form is outside 0 to 2, when yaw or
        // pitch is not finite, or when a nonzero move is unknown or belongs to a different form.
        if (client.f_91073_ == null || state.form() < 0 || state.form() > 2
                || !java.lang.Float.isFinite(state.yaw()) || !java.lang.Float.isFinite(state.pitch())
                || state.move() != 0 && (Gear4Moves19529.byId(state.move()) == null
                || Gear4Moves19529.byId(state.move()).form() != state.form()))
            return;

        if (world != client.f_91073_) {
            STATES.clear();
            world = client.f_91073_;
        }
        // Form 0 removes the entry. Once 256 ids are cached, new ids are dropped, but ids already
        // present still update.
        if (state.form() == 0) STATES.remove(state.entity());
        else if (STATES.size() < 256 || STATES.containsKey(state.entity()))
            STATES.put(state.entity(), new Entry(state, client.f_91073_.m_46467_()));
        apply(state.entity(), state.form());
    }

    /**
     * The form is written and dimensions refreshed only when the value changes, so calling this
     * every tick does not resize the entity again and again.
     */
    private static void apply(int id, int form) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91073_ == null) return;
        Entity entity = client.f_91073_.m_6815_(id);
        if (entity instanceof LuffyWanoCountryEntity && LuffyGears19532.eligible(entity)
                && entity.getPersistentData().m_128451_(LuffyGears19532.CLIENT_FORM) != form) {
            entity.getPersistentData().m_128405_(LuffyGears19532.CLIENT_FORM, form);
            entity.m_6210_();
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft client = Minecraft.m_91087_();
        if (world != client.f_91073_) {
            STATES.clear();
            world = client.f_91073_;
        }
        if (client.f_91073_ == null) return;
        // Entries more than 100 ticks old are reset to form 0 and removed. Fresh ones are applied
        // again each tick, so an entity that appears after its packet arrived still picks up the
        // form.
        STATES.entrySet().removeIf(entry -> {
            if (client.f_91073_.m_46467_() - entry.getValue().received() > 100L) {
                apply(entry.getKey(), 0);
                return true;
            }
            apply(entry.getKey(), entry.getValue().state().form());
            return false;
        });
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        STATES.clear();
        world = null;
    }

    private LuffyGearClient19532() {
    }

    /**
     * HIGHEST priority lets this take over and cancel the render before other handlers. Entities
     * in the nika form are left to their own renderer.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void render(GeoRenderEvent.Entity.Pre event) {
        if (FormState127.nika(event.getEntity()))
            return;
        if (!(event.getEntity() instanceof LuffyWanoCountryEntity luffy) || !LuffyGears19532.eligible(luffy))
            return;
        Entry entry = STATES.get(luffy.m_19879_());
        if (entry == null) return;
        LuffyGearNetwork19532.State state = entry.state();

        double time = luffy.m_9236_().m_46467_() + event.getPartialTick();
        // A stale entry falls back to the normal model without canceling.
        if (time - entry.received() > 100.0) return;
        int move = state.move();
        double age = time - state.start();
        Gear4Moves19529.Move definition = Gear4Moves19529.byId(move);
        // An unknown move, or a time before the move's start or past its length, becomes move 0.
        // That idle pose uses the entity's own yaw and pitch instead of the packet's.
        if (definition == null || age < 0.0 || age >= definition.length()) move = 0;
        // The velocity value is scaled by 4 and capped at 1.2, so 0.2 gives 0.8 and 0.5 gives 1.2.
        double speed = Math.min(1.2, luffy.m_20184_().m_165924_() * 4.0);
        Gear4Rig19529.Frame frame = Gear4Rig19529.get(state.form()).sample(new Gear4Rig19529.Context(
                state.form(), move, age, (luffy.f_19797_ + event.getPartialTick()) / 20.0, speed,
                move == 0 ? (double) luffy.m_146909_() : state.pitch(), 0.0, luffy.m_20096_(), luffy.m_6144_(),
                luffy.m_20142_(), false, false));

        PoseStack stack = event.getPoseStack();
        // The pop is in a finally block, so the pose stack stays balanced even if rendering
        // throws.
        stack.m_85836_();
        try {
            float yaw = move == 0 ? luffy.m_146908_() : state.yaw();
            stack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(-yaw)));
            // Scaling z by -1 mirrors the model along depth to match the rig's axis.
            stack.m_85841_(1.0F, 1.0F, -1.0F);
            // When m_20145_ is true nothing is drawn, but the event is still canceled, so the
            // default model stays hidden too.
            if (!luffy.m_20145_()) {
                // Form 1 uses the boundman textures and form 2 the snakeman ones.
                String alias = state.form() == 1 ? "boundman" : "snakeman";
                Gear4Client19529.renderFrame(frame,
                        new ResourceLocation("demoniclegends", "gear419529/" + alias + "_base.png"),
                        new ResourceLocation("demoniclegends", "gear419529/" + alias + ".png"),
                        stack, event.getBufferSource(), event.getPackedLight(), false,
                        (luffy.f_19797_ + event.getPartialTick()) / 20.0);
            }
        } finally {
            stack.m_85849_();
        }
        event.setCanceled(true);
    }

    /**
     * received is the client game time when the packet arrived, and it is used for the 100-tick
     * expiry.
     */
    private record Entry(LuffyGearNetwork19532.State state, long received) {
    }
}
