/*
 * Keeps a per-level spatial index of the living entities that pass eligible, so area queries can
 * check nearby tracked bodies instead of a whole level. track files each entity into 32-block grid
 * cells, or into a separate large set when its box spans too many cells. It records the cell range
 * it used, so later moves and removals undo exactly that placement. candidates gathers coarse
 * matches, and append and appendTyped narrow them with the exact box and caller filters. Each
 * Index is guarded by locking on itself.
 */
package com.obtevan.demoniclegends.update19880;

import com.obtevan.neronaimu.ImuEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class FormIndex152 {
   /**
    * Weak keys do not keep a level alive; the synchronized wrapper covers lookups made outside an
    * index lock.
    */
   private static final Map<Level, FormIndex152.Index> WORLDS = Collections.synchronizedMap(new WeakHashMap<>());

   private static int cell(double value) {
      // Flooring makes negatives round down: -1 gives cell -1, 31.9 gives 0, and 32 gives 1.
      return (int)Math.floor(value / 32.0);
   }

   private static int[] range(AABB box) {
      // Index i and i + 3 are the low and high cell of one axis, which is how bounded, bins and
      // candidates read the array.
      return new int[]{cell(box.f_82288_), cell(box.f_82289_), cell(box.f_82290_), cell(box.f_82291_), cell(box.f_82292_), cell(box.f_82293_)};
   }

   // Ranges spanning too many cells are kept in the "large" set instead of being binned.
   private static boolean bounded(int[] range) {
      // A high cell of Integer.MAX_VALUE comes from the int cast saturating on a huge or infinite
      // coordinate. Sizes are computed in long so the subtraction cannot overflow. A 0-to-100 box
      // covers cells 0 to 3 on each axis, giving 4 × 4 × 4 = 64 cells, so it is bounded; an
      // inverted range gives a size of zero or less and fails.
      if (range[3] != 2147483647 && range[4] != 2147483647 && range[5] != 2147483647) {
         long sx = (long)range[3] - (long)range[0] + 1L;
         long sy = (long)range[4] - (long)range[1] + 1L;
         long sz = (long)range[5] - (long)range[2] + 1L;
         return sx > 0L && sy > 0L && sz > 0L && sx <= 32L && sy <= 32L && sz <= 32L && sx * sy * sz <= 4096L;
      } else {
         return false;
      }
   }

   /**
    * The caller must hold the index lock and must remove with the same range it added with, or
    * stale cell entries are left behind.
    */
   private static void bins(FormIndex152.Index index, Entity entity, int[] range, boolean add) {
      if (!bounded(range)) {
         if (add) {
            index.large.add(entity);
         } else {
            index.large.remove(entity);
         }
      } else {
         for (int x = range[0]; x <= range[3]; x++) {
            for (int y = range[1]; y <= range[4]; y++) {
               for (int z = range[2]; z <= range[5]; z++) {
                  FormIndex152.Cell cell = new FormIndex152.Cell(x, y, z);
                  if (add) {
                     index.cells.computeIfAbsent(cell, ignored -> Collections.newSetFromMap(new IdentityHashMap<>())).add(entity);
                  } else {
                     Set<Entity> values = index.cells.get(cell);
                     if (values != null) {
                        values.remove(entity);
                        // Empty buckets are dropped so cells holds only occupied cells.
                        if (values.isEmpty()) {
                           index.cells.remove(cell);
                        }
                     }
                  }
               }
            }
         }
      }
   }

   private static void remove(FormIndex152.Index index, Entity entity) {
      // Uses the stored range, not the current box, so removal clears exactly the cells the entity
      // was filed into; an untracked entity is a no-op.
      int[] old = index.bodies.remove(entity);
      if (old != null) {
         bins(index, entity, old, false);
      }
   }

   public static boolean eligible(Entity entity) {
      return entity instanceof LivingEntity
         && Bounds152.special(entity)
         && entity.m_6084_()
         && !entity.m_213877_()
         && (!(entity instanceof ImuEntity imu) || !imu.avatar())
         && !entity.getPersistentData().m_128471_("NewEraRenderProxy19858")
         && !entity.getPersistentData().m_128471_("LegendsPossessionBody");
   }

   public static void track(Entity entity, AABB box) {
      if (entity instanceof LivingEntity) {
         Level level = entity.m_9236_();
         if (level != null) {
            FormIndex152.Index index = WORLDS.get(level);
            // The sum is non-finite when any coordinate is NaN or infinite, so such boxes are
            // unfiled like ineligible entities.
            if (!eligible(entity) || !Double.isFinite(box.f_82288_ + box.f_82289_ + box.f_82290_ + box.f_82291_ + box.f_82292_ + box.f_82293_)) {
               if (index != null) {
                  synchronized (index) {
                     remove(index, entity);
                  }
               }
            } else {
               if (index == null) {
                  // Serialized so two threads cannot install different Index objects for one
                  // level.
                  synchronized (WORLDS) {
                     index = WORLDS.computeIfAbsent(level, key -> new FormIndex152.Index());
                  }
               }

               int[] next = range(box);
               synchronized (index) {
                  int[] old = index.bodies.get(entity);
                  // Re-bins only when the cell range changed, so a move within the same cells
                  // costs one lookup.
                  if (!Arrays.equals(old, next)) {
                     if (old != null) {
                        bins(index, entity, old, false);
                     }

                     index.bodies.put(entity, next);
                     bins(index, entity, next, true);
                  }
               }
            }
         }
      }
   }

   public static List<Entity> candidates(Level level, AABB box) {
      FormIndex152.Index index = WORLDS.get(level);
      if (index == null) {
         return List.of();
      } else {
         int[] range = range(box);
         synchronized (index) {
            if (!bounded(range)) {
               // An unbounded query returns every tracked entity, large ones included, instead of
               // walking its cells.
               return new ArrayList<>(index.bodies.keySet());
            } else {
               Set<Entity> out = Collections.newSetFromMap(new IdentityHashMap<>());
               // Large entities are never filed in cells, so every bounded query includes them.
               out.addAll(index.large);

               for (int x = range[0]; x <= range[3]; x++) {
                  for (int y = range[1]; y <= range[4]; y++) {
                     for (int z = range[2]; z <= range[5]; z++) {
                        Set<Entity> bucket = index.cells.get(new FormIndex152.Cell(x, y, z));
                        if (bucket != null) {
                           out.addAll(bucket);
                        }
                     }
                  }
               }

               // A copy lets callers iterate outside the lock; results are coarse and still need
               // the box check.
               return new ArrayList<>(out);
            }
         }
      }
   }

   public static List<Entity> append(Level level, Entity except, AABB box, Predicate<? super Entity> filter, List<Entity> input) {
      List<Entity> out = input;

      // Returns input itself when nothing was added. contains is linear, so cost grows with input
      // size times candidates.
      for (Entity entity : candidates(level, box)) {
         if (entity != except
            && entity.m_9236_() == level
            && eligible(entity)
            && entity.m_20191_().m_82381_(box)
            && !out.contains(entity)
            && filter.test(entity)) {
            // Copy on first addition so the caller's list is left untouched.
            if (out == input) {
               out = new ArrayList<>(input);
            }

            out.add(entity);
         }
      }

      return out;
   }

   public static <T extends Entity> void appendTyped(
      Level level, EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter, List<? super T> output, int limit
   ) {
      // Does nothing once output has reached limit and stops as soon as an addition reaches it;
      // output is changed in place.
      if (output.size() < limit) {
         for (Entity entity : candidates(level, box)) {
            if (entity.m_9236_() == level && eligible(entity) && entity.m_20191_().m_82381_(box)) {
               T typed = test.m_141992_(entity);
               if (typed != null && !output.contains(typed) && filter.test(typed)) {
                  output.add(typed);
                  if (output.size() >= limit) {
                     return;
                  }
               }
            }
         }
      }
   }

   @SubscribeEvent
   public static void leave(EntityLeaveLevelEvent event) {
      FormIndex152.Index index = WORLDS.get(event.getLevel());
      if (index != null) {
         synchronized (index) {
            remove(index, event.getEntity());
         }
      }
   }

   @SubscribeEvent
   public static void unload(LevelEvent.Unload event) {
      WORLDS.remove(event.getLevel());
   }

   @SubscribeEvent
   public static void stop(ServerStoppedEvent event) {
      WORLDS.clear();
   }

   private FormIndex152() {
   }

   /**
    * Record equality lets a newly built Cell find the bucket stored under an equal one.
    */
   private record Cell(int x, int y, int z) {
   }

   private static final class Index {
      /**
       * The cell range each entity was last filed under; the key set is the full tracked
       * population.
       */
      final IdentityHashMap<Entity, int[]> bodies = new IdentityHashMap<>();
      final Map<FormIndex152.Cell, Set<Entity>> cells = new HashMap<>();
      final Set<Entity> large = Collections.newSetFromMap(new IdentityHashMap<>());
   }
}
