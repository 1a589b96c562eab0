/*
 * Sets up client-side rendering of floating ships and keeps the shared state the renderer reads:
 * the loaded shader and one mesh per ship entity. On the mod bus it registers the renderer and the
 * floating_ship shader. The nested Lifecycle class runs on the Forge bus: at the start of each
 * render tick it calls FloatingShips.newera$pruneClient, then closes and drops meshes whose entity
 * fails the m_6084_ check. It also closes all meshes when an unloading Level has f_46443_ set.
 */
package com.obtevan.demoniclegends.ships.physics.client;

import com.obtevan.demoniclegends.ships.physics.FloatingShipEntity;
import com.obtevan.demoniclegends.ships.physics.FloatingShipRegistry;
import com.obtevan.demoniclegends.ships.physics.FloatingShips;
import com.obtevan.demoniclegends.ships.physics.ShipWorkBudget;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class FloatingShipClient {
    static ShaderInstance shader;
    /**
     * BUILD allows 512 grants per tick within one millisecond, and UPLOAD allows a single grant
     * within one millisecond.
     */
    static final ShipWorkBudget BUILD = new ShipWorkBudget(512, 1_000_000L);
    static final ShipWorkBudget UPLOAD = new ShipWorkBudget(1, 1_000_000L);
    /**
     * Identity keys give each entity object its own mesh no matter how equals is defined, and the
     * meshes are closed when removed.
     */
    static final Map<FloatingShipEntity, ShipMesh> MESHES = new IdentityHashMap<>();
    static long frame;

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(FloatingShipRegistry.HALF.get(), FloatingShipRenderer::new);
    }

    @SubscribeEvent
    public static void shaders(RegisterShadersEvent event) throws IOException {
        // Meshes are closed before a shader reload, and shader is nulled so the renderer skips
        // drawing until the callback stores the new instance.
        close();
        shader = null;
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                new ResourceLocation("demoniclegends", "floating_ship"),
                DefaultVertexFormat.f_85812_), x -> shader = x);
    }

    static void close() {
        for (ShipMesh mesh : MESHES.values())
            mesh.close();
        MESHES.clear();
    }

    @Mod.EventBusSubscriber(modid = "demoniclegends", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class Lifecycle {
        @SubscribeEvent
        public static void frame(TickEvent.RenderTickEvent event) {
            if (event.phase == TickEvent.Phase.START) {
                FloatingShips.newera$pruneClient();
                // Release meshes of ships that are no longer alive.
                if (++frame % 1L == 0L) {
                    // Removing through the iterator allows entries to be dropped during the loop,
                    // and each mesh is closed before its entry is removed.
                    for (Iterator<Map.Entry<FloatingShipEntity, ShipMesh>> it = MESHES.entrySet()
                            .iterator(); it.hasNext();) {
                        Map.Entry<FloatingShipEntity, ShipMesh> entry = it.next();
                        if (!entry.getKey().m_6084_()) {
                            entry.getValue().close();
                            it.remove();
                        }
                    }
                }
            }
        }

        @SubscribeEvent
        public static void unload(LevelEvent.Unload event) {
            // Only levels with f_46443_ set clear the meshes; other level unloads leave them in
            // place.
            if (event.getLevel() instanceof Level level && level.f_46443_)
                close();
        }
    }
}
