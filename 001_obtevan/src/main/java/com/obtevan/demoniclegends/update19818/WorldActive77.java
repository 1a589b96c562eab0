/*
 * At ServerAboutToStartEvent, reads a level stem from the server's registries and caches whether
 * WorldAtlas76.onePiece accepts its generator. Only in that case does it initialize MapLayout76
 * and load BiomeRouting77 for that generator's source. ServerStoppedEvent clears the flag, so
 * active() reports false between servers.
 */
package com.obtevan.demoniclegends.update19818;

import com.obtevan.demoniclegends.update19817.world.MapLayout76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Caches activation for the selected generator preset at server start. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class WorldActive77 {
    /**
     * volatile so a reader on any thread sees the value last written by the start and stop
     * handlers.
     */
    private static volatile boolean enabled;
    public static boolean active() { return enabled; }

    @SubscribeEvent
    public static void starting(ServerAboutToStartEvent event) {
        MinecraftServer server = event.getServer();
        LevelStem stem = server.m_206579_().m_175515_(Registries.f_256862_).m_6246_(LevelStem.f_63971_);
        // A missing stem leaves the feature disabled and skips both setup calls.
        enabled = stem != null && WorldAtlas76.onePiece(stem.f_63976_());
        if (enabled) {
            MapLayout76.initialize();
            BiomeRouting77.load(server, stem.f_63976_().m_62218_());
        }
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) { enabled = false; }

    private WorldActive77() {}
}
