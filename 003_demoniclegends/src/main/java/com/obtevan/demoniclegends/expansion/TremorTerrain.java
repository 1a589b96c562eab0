/*
 * Turns a tremor impact into a queued TerrainQueue crater, sized from the actor's persistent
 * BlockRange and BlockDamage values. allowed checks the config flag, the mob-griefing game rule
 * and the Forge griefing event. fracture does not call allowed itself, and the two event methods
 * have empty bodies.
 */
package com.obtevan.demoniclegends.expansion;

import com.obtevan.demoniclegends.LegendsConfig;
import com.obtevan.demoniclegends.performance.TerrainQueue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public final class TremorTerrain {
  public static final int SCANS_PER_TICK = 1024;
  public static final int BREAKS_PER_TICK = 64;
  public static final int MAX_JOBS = 24;

  public static boolean allowed(ServerLevel level, Entity actor) {
    return LegendsConfig.BLAST_BLOCKS.get()
        && level.m_46469_().m_46207_(GameRules.f_46132_)
        && ForgeEventFactory.getMobGriefingEvent(level, actor);
  }

  public static void fracture(LevelAccessor level, double x, double y, double z, Entity actor) {
    // Does nothing when there is no actor or when the level is not a server level.
    if (level instanceof ServerLevel server && actor != null) {
      // A missing BlockRange reads as 0, which gives the minimum radius of 2.
      float radius = ExpansionPolicy.terrainRadius(actor.getPersistentData().m_128459_("BlockRange"));
      // Power is BlockDamage * 2 clamped to [3, 30]; 0 gives 3 and 8 gives 16.
      float power = (float) Math.max(
          3.0D, Math.min(30.0D, actor.getPersistentData().m_128459_("BlockDamage") * 2.0D));
      // Depth is ceil(radius * 0.55), capped at 10: radius 17.5 gives 10 and radius 2 gives 2.
      TerrainQueue.crater(
          server, actor, new Vec3(x, y, z), radius, Math.min(10.0D, Math.ceil(radius * 0.55D)), power, false, "tremor");
    }
  }

  public static void tick(TickEvent.ServerTickEvent event) {}

  public static void stop(ServerStoppedEvent event) {}

  private TremorTerrain() {}
}
