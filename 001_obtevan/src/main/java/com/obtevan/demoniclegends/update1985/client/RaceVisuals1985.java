/*
 * Gives every player renderer exactly one RaceLayer and, when a player render is cancelled, draws
 * that layer's race features by hand. The highest-priority pre-render handler attaches the layer
 * before other handlers can cancel the render. The lowest-priority handler also receives cancelled
 * events, and it reuses the same map entry to render the features. It first sets the model part
 * rotations to neutral and restores the model afterwards.
 */
package com.obtevan.demoniclegends.update1985.client;

import com.obtevan.demoniclegends.races1960.client.RaceClient;
import com.obtevan.demoniclegends.races1960.client.RaceLayer;
import com.obtevan.demoniclegends.update19815.RacePerformance74;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
public final class RaceVisuals1985 {

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void ensureLayer(RenderPlayerEvent.Pre event) {
        attach(event.getRenderer());
    }

    /**
     * Weak keys let a discarded renderer and its layer be collected, and the map also records
     * which renderers already have a layer, so a layer is never added twice.
     */
    private static final Map<PlayerRenderer, RaceLayer> LAYERS = new WeakHashMap<>();

    /** Adds one race layer to each player renderer, only once. */
    public static void attach(PlayerRenderer r) {
        if (!LAYERS.containsKey(r)) {
            RaceLayer layer = new RaceLayer(r);
            LAYERS.put(r, layer);
            r.m_115326_(layer);
        }
    }

    /** When the player render was cancelled, still draws the race features
     *  for cosmetic races, with the model part rotations reset. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void cancelledBody(RenderPlayerEvent.Pre e) {
        if (!e.isCanceled() || !(e.getEntity() instanceof AbstractClientPlayer p)) return;
        var race = RaceClient.race(p);
        // Returns early for non-cosmetic races and for players who have the effect tested by
        // m_21023_.
        if (!RacePerformance74.cosmetic(race) || p.m_21023_(MobEffects.f_19609_)) return;

        var r = e.getRenderer();
        // The lowest-priority handler calls attach again, so LAYERS.get below finds a layer even
        // if the highest-priority handler never ran for this renderer.
        attach(r);
        var mm = r.m_7200_();
        var parts = new ModelPart[]{mm.f_102808_, mm.f_102810_,
                mm.f_102811_, mm.f_102812_, mm.f_102813_, mm.f_102814_};
        // All six values of each part are saved, so the finally block can put back exactly what
        // the normal render left.
        float[][] saved = new float[parts.length][6];
        for (int i = 0; i < parts.length; i++) {
            var m = parts[i];
            saved[i] = new float[]{m.f_104200_, m.f_104201_, m.f_104202_,
                    m.f_104203_, m.f_104204_, m.f_104205_};
            m.f_104203_ = 0f; m.f_104204_ = 0f; m.f_104205_ = 0f; // reset rotations
        }

        PoseStack pose = e.getPoseStack();
        pose.m_85836_();
        try {
            float pt = e.getPartialTick();
            float yaw = p.f_20883_;
            float h = p.f_20885_;
            // Scale with the entity's height, turn with the body yaw; the head
            // gets the player's pitch and its yaw relative to the body.
            float scale = Math.max(0.5F, Math.min(12F, p.m_20206_() / 1.8F)) * 0.9375F;
            pose.m_252781_(Axis.f_252436_.m_252977_(180F - yaw));
            pose.m_85841_(-scale, -scale, scale);
            pose.m_85837_(0, -1.501, 0);
            mm.f_102808_.f_104203_ = (float) Math.toRadians(p.m_146909_());
            mm.f_102808_.f_104204_ = (float) Math.toRadians(h - yaw);
            LAYERS.get(r).renderFeatures(pose, e.getMultiBufferSource(),
                    e.getPackedLight(), p, p.f_19797_ + pt);
        } finally {
            // The pop and the restore both run even if rendering throws, so the shared model and
            // pose stack are left as they were.
            pose.m_85849_();
            for (int i = 0; i < parts.length; i++) {
                var m = parts[i];
                var s = saved[i];
                m.f_104200_ = s[0]; m.f_104201_ = s[1]; m.f_104202_ = s[2];
                m.f_104203_ = s[3]; m.f_104204_ = s[4]; m.f_104205_ = s[5];
            }
        }
    }

    private RaceVisuals1985() {
    }
}
