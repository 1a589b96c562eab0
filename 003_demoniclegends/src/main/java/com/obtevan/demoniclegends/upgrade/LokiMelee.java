/*
 * Collects melee targets, with extra handling for giant bodies and multipart entities. A contact
 * target from GiantCombat overrides everything else. Otherwise it queries the world box and maps
 * part hits to their parents. On a server level it then scans every part entity and every giant
 * player whose Loki avatar overlaps the box. A LinkedHashSet removes duplicates and keeps
 * first-seen order. Giants using a basic skill get a scan box widened by their reach, and the
 * final list is trimmed by GiantCombat.reachable. The attacker itself is removed last.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.LegendPart;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.systems.GiantBodyPart;
import com.obtevan.demoniclegends.systems.GiantCombat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

public final class LokiMelee {
   public static boolean giant(Entity entity) {
      return GiantCombat.managed(entity);
   }

   private static boolean basic(Entity entity) {
      double skill = entity.getPersistentData().m_128459_("skill");
      // Basic skills are 100, 101 and anything from 650 up to, but not including, 659; 655 counts,
      // while 659 and 102 do not.
      return skill == 100.0D || skill == 101.0D || skill >= 650.0D && skill < 659.0D;
   }

   public static List<Entity> targets(LevelAccessor world, Class<Entity> type, AABB box, Predicate<? super Entity> select, Entity self) {
      LivingEntity forcedTarget = GiantCombat.contactTarget();
      // The forced target bypasses the box and the filter and is returned in a mutable
      // single-element list.
      if (forcedTarget != null) return new ArrayList<>(List.of(forcedTarget));
      AABB scanBox = box;
      if (giant(self) && basic(self)) {
         AABB body = GiantCombat.bounds(self);
         // Non-legend giants use a reach of 24. The box grows by reach on x and z, 2 downward and
         // 4 upward. A body spanning x 0 to 10 with reach 24 therefore scans x from -24 to 34.
         double reach = self instanceof LegendEntity legend ? legend.reach() : 24.0D;
         scanBox = new AABB(body.f_82288_ - reach, body.f_82289_ - 2.0D, body.f_82290_ - reach, body.f_82291_ + reach, body.f_82292_ + 4.0D, body.f_82293_ + reach);
      }
      LinkedHashSet<Entity> result = new LinkedHashSet<>();
      for(Entity hit : (List<Entity>)(List)world.m_6443_(type, scanBox, select)) {
         // Inactive legend parts or parts of dead legends are skipped and do not add their
         // parent, nor does a part whose parent the filter rejects.
         if ((Object)hit instanceof LegendPart part) {
            if (part.active() && part.getParent().m_6084_() && select.test(part.getParent())) result.add(part.getParent());
         }
         else if ((Object)hit instanceof PartEntity part) result.add(part.getParent());
         else result.add(hit);
      }
      if (world instanceof ServerLevel server) {
         // This pass adds legend parents whose active part boxes overlap even if the world query
         // did not return that part.
         for(PartEntity part : (Collection<PartEntity>)(Collection)server.getPartEntities()) {
            if (part instanceof LegendPart legendPart && legendPart.active() && legendPart.getParent().m_6084_() && legendPart.m_20191_().m_82381_(scanBox) && select.test(legendPart.getParent())) result.add(legendPart.getParent());
         }
         for(ServerPlayer player : (List<ServerPlayer>)(List)server.m_6907_()) {
            if (player == self || !giant(player) || !player.m_6921_().m_82381_(scanBox)) continue;
            // The avatar comes from LokiStyle.rig, or else from a possession session whose actor
            // is a Loki legend. A player without either is skipped.
            LegendEntity avatar = LokiStyle.rig(player);
            if (avatar == null && Possession.session(player) != null && Possession.session(player).actor instanceof LegendEntity legend && legend.profile() == Profile.LOKI) {
               avatar = legend;
            }
            if (avatar == null) continue;
            for(LegendPart body : avatar.getParts()) {
               // One overlapping active avatar part is enough to add the player, so the loop stops
               // there. The filter is tested on the player, not on the avatar.
               if (body.active() && body.m_20191_().m_82381_(scanBox) && select.test(player)) {
                  result.add(player);
                  break;
               }
            }
         }
      }
      if (world instanceof ServerLevel server) {
         for(PartEntity part : (Collection<PartEntity>)(Collection)server.getPartEntities()) {
            // Giant body parts add their parent only while the part itself is alive and
            // overlapping.
            if (part instanceof GiantBodyPart body && body.m_6084_() && body.m_20191_().m_82381_(scanBox) && select.test(body.getParent())) result.add(body.getParent());
         }
      }
      if (giant(self) && basic(self) && self instanceof LivingEntity actor) {
         double finalReach = self instanceof LegendEntity legend ? legend.reach() : 24.0D;
         // Non-living candidates are dropped. The rest must pass GiantCombat.reachable with the
         // same reach that widened the box.
         result.removeIf((Predicate<Entity>)(candidate -> {
            if (!(candidate instanceof LivingEntity living)) return true;
            return !GiantCombat.reachable(actor, living, finalReach);
         }));
      }
      // Removal comes last because the part passes can add the attacker as a parent of its own
      // parts.
      result.remove(self);
      return new ArrayList<>(result);
   }
}
