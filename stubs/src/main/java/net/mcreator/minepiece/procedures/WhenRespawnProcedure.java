// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.WhenRespawnProcedure (runs when a player respawns).
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Each respawn reaches an empty body, so respawning changes nothing in this stub.
 */
@Mod.EventBusSubscriber(modid = "minepiece")
public class WhenRespawnProcedure {
    @SubscribeEvent
    public static void onPlayerRespawned(PlayerEvent.PlayerRespawnEvent event) { execute(event, event.getEntity().m_9236_(), event.getEntity()); }

    public static void execute(LevelAccessor world, Entity entity) { execute(null, world, entity); }

    private static void execute(Event event, LevelAccessor world, Entity entity) { }
}
