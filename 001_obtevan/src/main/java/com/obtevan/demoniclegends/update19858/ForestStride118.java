/*
 * While an entity is a tree entity, has forest form active or uses the tree NPC form, sets its
 * step height to 4 and restores the earlier value when the form ends. The server keeps the earlier
 * value in NBT; the client keeps its own copy per player in CLIENT, so both sides apply the same
 * step height. On the server, every such entity except a TreeEntity108 also plants grass and
 * flowers on suitable ground as it walks, with placements per level per tick limited through
 * BUDGET.
 */
package com.obtevan.demoniclegends.update19858;

import com.obtevan.demoniclegends.update19817.Domains76;
import com.obtevan.demoniclegends.update19848.Forest108;
import com.obtevan.demoniclegends.update19848.NpcForms108;
import com.obtevan.demoniclegends.update19848.TreeEntity108;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ForestStride118 {
  private static final String BEFORE = "ForestStepBefore19858";
  private static final Map<Player, Float> CLIENT = new WeakHashMap<>();
  /**
   * Last block position seen by grow, used to detect a change of column.
   */
  private static final Map<LivingEntity, BlockPos> LAST = new WeakHashMap<>();
  /**
   * Per level: game time of the current tick and the plants placed during it.
   */
  private static final Map<ServerLevel, long[]> BUDGET = new WeakHashMap<>();
  /**
   * Grass is listed three times, so it is picked 3 times in 7.
   */
  private static final String[] PLANTS = {
      "grass", "grass", "grass", "dandelion", "poppy", "cornflower", "azure_bluet"
  };

  public static void restore(LivingEntity entity) {
    CompoundTag data = entity.getPersistentData();
    if (data.m_128441_(BEFORE)) {
      entity.m_274367_(data.m_128457_(BEFORE));
      data.m_128473_(BEFORE);
    }
    // Forgetting the position makes the next grow call after a return only record a start point.
    LAST.remove(entity);
  }

  /**
   * Lowest priority lets every other handler of this event run first.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void tick(LivingEvent.LivingTickEvent event) {
    LivingEntity entity = event.getEntity();
    boolean active = entity instanceof TreeEntity108 || Forest108.active(entity)
        || NpcForms108.tree(entity);
    if (entity.m_9236_().f_46443_) {
      if (entity instanceof Player player) {
        if (active) {
          // putIfAbsent keeps the first value, so the 4.0 set on later ticks never replaces the
          // saved one.
          CLIENT.putIfAbsent(player, player.m_274421_());
          player.m_274367_(4.0F);
        } else {
          Float before = CLIENT.remove(player);
          if (before != null) {
            player.m_274367_(before);
          }
        }
      }
      return;
    }
    if (!active) {
      restore(entity);
      return;
    }
    CompoundTag data = entity.getPersistentData();
    // Saved only once, for the same reason as on the client.
    if (!data.m_128441_(BEFORE)) {
      data.m_128350_(BEFORE, entity.m_274421_());
    }
    entity.m_274367_(4.0F);
    if (!(entity instanceof TreeEntity108)) {
      grow(entity);
    }
  }

  // Plants flowers and grass around a moving entity, capped per level per tick.
  private static void grow(LivingEntity entity) {
    // Runs every 8th tick of the entity's age, and only while the checked game rule allows it.
    if (!(entity.m_9236_() instanceof ServerLevel level) || entity.f_19797_ % 8 != 0
        || !level.m_46469_().m_46207_(GameRules.f_46132_)) {
      return;
    }
    BlockPos current = entity.m_20183_();
    BlockPos before = LAST.put(entity, current);
    // Moving only vertically, or the first call after a restore, places nothing.
    if (before == null || before.m_123341_() == current.m_123341_()
        && before.m_123343_() == current.m_123343_()) {
      return;
    }
    long now = level.m_46467_();
    long[] budget = BUDGET.computeIfAbsent(level, ignored -> new long[]{now, 0L});
    // A new game time resets the count, so the limit of 24 applies per level per tick.
    if (budget[0] != now) {
      budget[0] = now;
      budget[1] = 0L;
    }
    var random = level.f_46441_;
    // Up to 3 tries per call, each at a random x and z offset of -4..4 one block below the feet.
    for (int i = 0; i < 3 && budget[1] < 24L; i++) {
      BlockPos support = current.m_7918_(random.m_188503_(9) - 4, -1,
          random.m_188503_(9) - 4);
      if (!level.m_46805_(support)) {
        continue;
      }
      int depth = 0;
      // Drops through at most 4 air blocks to find ground beneath slopes.
      while (depth < 4 && level.m_8055_(support).m_60795_()) {
        support = support.m_7495_();
        depth++;
      }
      String ground = ForgeRegistries.BLOCKS.getKey(
          level.m_8055_(support).m_60734_()).m_135815_();
      if (!Set.of("grass_block", "dirt", "rooted_dirt", "moss_block").contains(ground)) {
        continue;
      }
      BlockPos place = support.m_7494_();
      if (!level.m_8055_(place).m_60795_() || !Domains76.terrain(level, entity, place)) {
        continue;
      }
      if (entity instanceof Player player
          && !player.m_36204_(place, Direction.UP, player.m_21205_())) {
        continue;
      }
      var block = ForgeRegistries.BLOCKS.getValue(
          new ResourceLocation("minecraft", PLANTS[random.m_188503_(PLANTS.length)]));
      if (block == null) {
        continue;
      }
      BlockState state = block.m_49966_();
      // The plant must be able to survive there, and the count only goes up when the block was
      // actually set.
      if (!state.m_60710_(level, place) || !level.m_7731_(place, state, 3)) {
        continue;
      }
      budget[1]++;
      if (ForgeRegistries.PARTICLE_TYPES.getValue(
          new ResourceLocation("minecraft", "happy_villager"))
          instanceof SimpleParticleType growth) {
        level.m_8767_(growth, place.m_123341_() + 0.5D, place.m_123342_() + 0.6D,
            place.m_123343_() + 0.5D, 3, 0.35D, 0.25D, 0.35D, 0.0D);
      }
    }
  }

  @SubscribeEvent
  public static void leave(EntityLeaveLevelEvent event) {
    if (event.getEntity() instanceof LivingEntity entity && !entity.m_9236_().f_46443_) {
      restore(entity);
    }
  }

  @SubscribeEvent
  public static void stop(ServerStoppedEvent event) {
    LAST.clear();
    BUDGET.clear();
    CLIENT.clear();
  }

  private ForestStride118() {
  }
}
