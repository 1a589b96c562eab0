/*
 * Wires cached rendering into the client by registering a cached renderer for one entity type and
 * spreading mesh warmup over client ticks through a queue of steps. The queue is built lazily on
 * the first end-of-tick after startup or after a resource reload. A reload empties every cache and
 * the queue before that rebuild. Each tick runs one step, and a step returning false goes back to
 * the end of the queue, so unfinished steps take turns.
 */
package com.obtevan.demoniclegends.client.performance;

import com.obtevan.demoniclegends.client.LegendRenderer;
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

/** Registers the cached renderers and warms cached meshes a step per client tick. */
@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class PerformanceClient {

    /**
     * Lowest priority makes this registration run after listeners of higher priority for the same
     * event.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer((EntityType) MinepieceModEntities.ETHANBARON_V_NUSJURO.get(),
                CachedNusjuroRenderer::new);
    }

    /**
     * Starts true so the first end-of-tick builds the warmup queue; the reload listener sets it
     * again.
     */
    private static boolean pending = true;
    private static ArrayDeque<BooleanSupplier> warm = new ArrayDeque<>();

    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        // Clearing the queue drops steps that captured meshes or models from before the reload;
        // prepare then rebuilds it from scratch.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            ModelGpuCache.clear();
            GeoMeshFrame.clear();
            ClientParticleBudget.clear();
            pending = true;
            warm.clear();
        });
    }

    private static void prepare() {
        // Cleared before building, so if the reflective lookup below throws, later ticks do not
        // call prepare again until the next reload.
        pending = false;
        for (String model : new String[] {"saturn", "ju_peter", "marcus_mars", "warcury", "garling",
                "harald", "dl_marcus_mars_beast", "dl_ju_peter_beast", "dl_warcury_beast",
                "dl_warcury_blades"}) {
            // Each of these steps stays queued until ModelGpuCache.warmStep returns true for that
            // name.
            warm.add(() -> ModelGpuCache.warmStep(model));
        }
        for (String path : new String[] {"demoniclegends:geo/saturn_yokai.geo.json",
                "minepiece:geo/nasujuro_humanbeast.geo.json"}) {
            warm.add(() -> {
                BakedGeoModel model = GeckoLibCache.getBakedModels()
                        .get(new ResourceLocation(path));
                // A model not yet baked counts as finished, so its step is dropped rather than
                // retried.
                return model == null || GeoMeshFrame.warmStep(model);
            });
        }
        for (String path : new String[] {"demoniclegends:geo/joyboy.geo.json",
                "demoniclegends:geo/joyboy_gear5.geo.json", "demoniclegends:geo/joyboy_barrage_fist.geo.json",
                "demoniclegends:geo/elbaph_luffy.geo.json", "demoniclegends:geo/elbaph_luffy_gear5.geo.json"}) {
            warm.add(() -> {
                BakedGeoModel model = GeckoLibCache.getBakedModels()
                        .get(new ResourceLocation(path));
                if (model != null) {
                    GeoMeshFrame.prewarm(model);
                }
                // Always finishes in one step, whether or not the model was found.
                return true;
            });
        }
        try {
            // Reads LegendRenderer's private static MODELS map and calls each value's private
            // mesh() method to reach its ImuMeshCache.
            Field field = LegendRenderer.class
                    .getDeclaredField("MODELS");
            field.setAccessible(true);
            for (Object holder : ((Map<?, ?>) field.get(null)).values()) {
                Method accessor = holder.getClass().getDeclaredMethod("mesh");
                accessor.setAccessible(true);
                ImuMeshCache mesh = (ImuMeshCache) accessor.invoke(holder);
                // Each mesh is looked up now, when the queue is built, and warmed later in a
                // single step.
                warm.add(() -> { mesh.prewarm(); return true; });
            }
        } catch (ReflectiveOperationException exception) {
            // A missing field or method surfaces as an unchecked exception from the tick handler.
            throw new IllegalStateException("Legend mesh warmup", exception);
        }
    }

    /**
     * Registered on the default event bus, unlike the outer class on the mod bus, because client
     * tick events are posted there.
     */
    @Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "demoniclegends")
    public static final class Ticks {
        @SubscribeEvent
        public static void tick(TickEvent.ClientTickEvent event) {
            // Only the END phase does work, so each tick runs at most one step instead of one at
            // each phase.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            Minecraft.m_91087_();
            if (pending) {
                prepare();
            }
            // At most one warmup step per tick; unfinished steps go to the back.
            if (!warm.isEmpty()) {
                BooleanSupplier step = warm.removeFirst();
                if (!step.getAsBoolean()) {
                    // Example: with queue [A, B], if A returns false the queue becomes [B, A] and
                    // B runs on the next tick.
                    warm.addLast(step);
                }
            }
        }
    }

    private PerformanceClient() {
    }
}
