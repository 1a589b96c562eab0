package com.obtevan.demoniclegends.update19827.client;

import com.obtevan.demoniclegends.update19823.Haki82;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-local timeline of the arming haki coating: each coated entity eases
 * in over {@link #SECONDS} from the moment it is first seen coated. Timelines
 * are dropped when the world changes or the entity stops being coated.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class Coating86 {
    public static final double SECONDS = 1.8;
    private static Object world;
    /**
     * Weak keys let unloaded entities be collected. The value is the nanoTime when the entity was
     * first seen coated.
     */
    private static final Map<LivingEntity, Long> STARTS = new WeakHashMap<>();

    private Coating86() {
    }

    /** Smoothstep so the wash accelerates out of rest and settles in gently. */
    public static float amount(double seconds) {
        double t = Math.max(0.0, Math.min(1.0, seconds / SECONDS));
        // Example: 0.45 s gives t 0.25 and about 0.156; 0.9 s gives 0.5.
        return (float) (t * t * (3.0 - 2.0 * t));
    }

    public static float progress(LivingEntity entity) {
        Minecraft mc = Minecraft.m_91087_();
        // Identity check on the level. Any change, including to null, drops every timeline.
        if (world != mc.f_91073_) {
            world = mc.f_91073_;
            STARTS.clear();
        }
        if (!Haki82.coated(entity)) {
            STARTS.remove(entity);
            return 0.0F;
        }
        long now = System.nanoTime();
        // The first coated call fixes the start, so that call returns 0.
        return amount((now - STARTS.computeIfAbsent(entity, e -> now)) * 1.0e-9);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (world != mc.f_91073_) {
            world = mc.f_91073_;
            STARTS.clear();
        }
        // Dropping dead or uncoated entities makes a later recoat start again from zero.
        STARTS.keySet().removeIf(entity -> !entity.m_6084_() || !Haki82.coated(entity));
        if (mc.f_91074_ != null) {
            // Runs every tick so the local player's start is recorded even before rendering asks.
            progress(mc.f_91074_);
        }
    }
}
