/*
 * Keeps client render caches in step with resources and spreads their warm-up across frames. A
 * reload listener clears the model, GeckoLib mesh and particle caches and marks the queue stale;
 * the next client tick rebuilds it in prepare. Each render tick resets the shared upload budget,
 * then runs one queued step, and a step that returns false goes to the back. The renderer and
 * reload listeners sit on the mod bus, the tick handlers in Ticks on the game event bus.
 */
package com.obtevan.demoniclegends.client.performance;

import com.obtevan.demoniclegends.client.LegendRenderer;
import com.obtevan.demoniclegends.fenrir.client.FenrirMesh;
import com.obtevan.demoniclegends.standalone.ModelGpuCache;
import com.obtevan.neronaimu.client.ImuMeshCache;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.mcreator.minepiece.init.MinepieceModEntities;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;

/**
 * Client-side cache lifetime: resource reloads clear the GPU model caches and
 * queue the prewarm steps again, which then run one per frame.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PerformanceClient {
    /**
     * Starts true so the queue is built on the first client tick, and is set again by each reload.
     */
    private static boolean pending = true;
    /**
     * Each step returns true when finished; steps run only from the render tick handler.
     */
    private static ArrayDeque<BooleanSupplier> warm = new ArrayDeque<>();

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // Registered last so the cached renderer replaces the Nusjuro renderer.
        event.registerEntityRenderer((EntityType) MinepieceModEntities.ETHANBARON_V_NUSJURO.get(),
                CachedNusjuroRenderer::new);
    }

    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            ModelGpuCache.clear();
            GeoMeshFrame.clear();
            ClientParticleBudget.clear();
            // The old queue is discarded, and prepare builds a fresh one on the next client tick.
            pending = true; warm.clear();
        });
    }

    private static void prepare() {
        // Cleared first, so the queue is built once per reload even if a later step here throws.
        pending = false;
        // Prewarm queue: bundled entity models are warmed step by step, one step per frame.
        for (String key : new String[] { "saturn", "ju_peter", "marcus_mars",
                "warcury", "garling", "harald", "dl_marcus_mars_beast",
                "dl_ju_peter_beast", "dl_warcury_beast", "dl_warcury_blades" })
            warm.add(() -> ModelGpuCache.warmStep(key));
        // Missing models count as done.
        for (String animation : new String[] {
                "demoniclegends:geo/saturn_yokai.geo.json",
                "minepiece:geo/nasujuro_humanbeast.geo.json" })
            warm.add(() -> {
                BakedGeoModel model = GeckoLibCache.getBakedModels()
                        .get(new ResourceLocation(animation));
                // A model absent from the GeckoLib cache returns true and leaves the queue.
                return model == null || GeoMeshFrame.warmStep(model);
            });
        for (String variant : new String[] { "fenrir_full", "fenrir_fx",
                "fenrir_moon", "fenrir_moon_shock" })
            warm.add(() -> FenrirMesh.get(variant).warmStep());
        // These GeckoLib models get a single prewarm call each.
        for (String animation : new String[] {
                "demoniclegends:geo/joyboy.geo.json",
                "demoniclegends:geo/joyboy_gear5.geo.json",
                "demoniclegends:geo/joyboy_barrage_fist.geo.json",
                "demoniclegends:geo/elbaph_luffy.geo.json",
                "demoniclegends:geo/elbaph_luffy_gear5.geo.json" }) {
            warm.add(() -> {
                BakedGeoModel model = GeckoLibCache.getBakedModels()
                        .get(new ResourceLocation(animation));
                // Returns true whatever prewarm does, so these steps leave the queue after one
                // run.
                if (model != null) GeoMeshFrame.prewarm(model);
                return true;
            });
        }
        // Legend rig meshes are reached reflectively and get one prewarm call each.
        try {
            // Reads LegendRenderer's private static MODELS map; each value must declare a mesh()
            // method returning an ImuMeshCache, or the cast fails.
            Field field = LegendRenderer.class.getDeclaredField("MODELS");
            field.setAccessible(true);
            for (Object render : ((Map<?, ?>) field.get(null)).values()) {
                Method method = render.getClass().getDeclaredMethod("mesh");
                method.setAccessible(true);
                ImuMeshCache mesh = (ImuMeshCache) method.invoke(render);
                warm.add(() -> { mesh.prewarm(); return true; });
            }
        } catch (ReflectiveOperationException error) {
            // A missing field or method is rethrown unchecked from the client tick, and steps
            // queued before the failure stay in place.
            throw new IllegalStateException("Legend mesh warmup", error);
        }
    }

    @Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT)
    public static final class Ticks {
        @SubscribeEvent
        public static void frame(TickEvent.RenderTickEvent event) {
            if (event.phase != TickEvent.Phase.START) return;
            // Reset at the start of every frame, even with an empty queue, before any step or
            // entity render charges the budget.
            BatchedRigMesh.beginFrame();
            if (warm.isEmpty()) return;
            BooleanSupplier next = warm.removeFirst();
            // An unfinished step goes to the back, so one slow model cannot block the others.
            if (!next.getAsBoolean()) warm.addLast(next);
        }

        @SubscribeEvent
        public static void tick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            Minecraft.m_91087_();
            // prepare runs on the client tick after a reload, not inside the reload listener
            // itself.
            if (pending) prepare();
        }
    }

    private PerformanceClient() {}
}
