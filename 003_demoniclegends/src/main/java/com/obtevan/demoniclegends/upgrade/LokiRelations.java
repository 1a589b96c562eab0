/*
 * Sorts entities into Loki's friends and enemies using faction, registry id and scoreboard team.
 * Part entities are resolved to their parent first. Friend checks run in a fixed order in which
 * earlier results win. Enemy is derived from friend, so one entity never counts as both.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.MinePieceFactions;
import com.obtevan.demoniclegends.MinePieceFactions.Faction;
import com.obtevan.demoniclegends.elbaph.CrewRelations;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.registries.ForgeRegistries;

public final class LokiRelations {
   private static final Set<String> CREW = Set.of("luffy", "zoro", "sanji", "nami", "robin", "usopp", "chopper", "brook", "franky", "jinbe");

   public static boolean friend(Entity entity) {
      if (entity == null) return false;
      if ((Object)entity instanceof PartEntity part) entity = part.getParent();
      if (CrewRelations.ragnir(entity)) return true;
      // This check must precede the name patterns: "dorry_demonic" contains "dorry" and would
      // otherwise count as a friend. A CrewRelations.ragnir match still wins over it.
      if (demonicGiant(entity)) return false;
      if (MinePieceFactions.of(entity) == Faction.REVOLUTIONARY) return true;
      ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
      // Only ids in the minepiece or demoniclegends namespaces reach the name checks; any other
      // mod's entity is not a friend.
      if (type == null || !type.m_135827_().equals("minepiece") && !type.m_135827_().equals("demoniclegends")) return false;
      String name = type.m_135815_();
      if (name.contains("dorry") || name.contains("brogy") || name.contains("broggy") || name.contains("scopper_gaban") || name.equals("gaban")) return true;

      for(String crew : CREW) {
         // Matches the bare name, "name_" or "name1"/"name2" prefixes, or an "elbaph_" prefix. So
         // zoro_wano, nami2 and elbaph_usopp match, while lazoro does not.
         if (name.equals(crew) || name.startsWith(crew + "_") || name.startsWith(crew + "1") || name.startsWith(crew + "2") || name.startsWith("elbaph_" + crew)) return true;
      }

      return false;
   }

   public static boolean crewAlly(Entity loki, Entity candidate) {
      if (candidate == null) return false;
      Scoreboard board = loki.m_9236_().m_6188_();
      // The candidate is looked up by profile name if a player, otherwise by m_20149_. It is an
      // ally only when both resolve to the same non-null team.
      PlayerTeam team = board.m_83500_(loki.m_20149_());
      String name = candidate instanceof Player player ? player.m_36316_().getName() : candidate.m_20149_();
      return team != null && team == board.m_83500_(name);
   }

   public static boolean demonicGiant(Entity entity) {
      if ((Object)entity instanceof PartEntity part) entity = part.getParent();
      ResourceLocation type = entity == null ? null : ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
      return type != null && type.m_135827_().equals("demoniclegends") && Set.of("dorry_demonic", "broggy_demonic").contains(type.m_135815_());
   }

   public static boolean enemy(Entity entity) {
      // Friends are never enemies, and demonic giants always are unless friend accepted them
      // through CrewRelations.ragnir. Other entities count as enemies only for the pirate, marine
      // or government factions.
      if (entity == null || friend(entity)) return false;
      if (demonicGiant(entity)) return true;
      Faction faction = MinePieceFactions.of(entity);
      return faction == Faction.PIRATE || faction == Faction.MARINE || faction == Faction.GOVERNMENT;
   }
}
