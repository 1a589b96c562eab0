/*
 * Classifies entities as friends, crew allies or enemies of Loki. friend() resolves multipart
 * pieces, then checks Ragnir, demonic giants, the revolutionary faction, and finally registry
 * paths in the minepiece and demoniclegends namespaces. enemy() builds on friend() and
 * demonicGiant(), so every friend is excluded before faction tests run. crewAlly() compares
 * scoreboard teams, using player names for players and UUID strings for other entities.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.MinePieceFactions;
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

    /**
     * Base names matched against registry paths in friend(), either exactly or with the prefixes
     * and suffixes listed there.
     */
    private static final Set<String> CREW = Set.of(
            "luffy",
            "zoro",
            "sanji",
            "nami",
            "robin",
            "usopp",
            "chopper",
            "brook",
            "franky",
            "jinbe"
    );

    public static boolean friend(
            Entity entity
    ) {

        if (entity == null) {
            return false;
        }

        if (entity instanceof PartEntity<?> part) {
            entity = part.getParent();
        }

        // Ragnir wins over every later rule.
        if (
                CrewRelations.ragnir(entity)
        ) {
            return true;
        }

        // The demonic giant variants are rejected before the name tests. Without this,
        // "dorry_demonic" would match the "dorry" substring below and count as a friend.
        if (
                demonicGiant(entity)
        ) {
            return false;
        }

        if (
                MinePieceFactions.of(
                        entity
                )
                        ==
                        MinePieceFactions.Faction.REVOLUTIONARY
        ) {
            return true;
        }

        ResourceLocation id =
                ForgeRegistries.ENTITY_TYPES.getKey(
                        entity.m_6095_()
                );

        // Entity types outside the two namespaces are never friends unless Ragnir or the
        // revolutionary faction already matched.
        if (
                id == null ||
                        (
                                !id.m_135827_().equals(
                                        "minepiece"
                                ) &&
                                        !id.m_135827_().equals(
                                                "demoniclegends"
                                        )
                        )
        ) {
            return false;
        }

        String path =
                id.m_135815_();

        // Giants and Gaban use substring tests, except that plain "gaban" must match exactly.
        if (
                path.contains("dorry") ||
                        path.contains("brogy") ||
                        path.contains(
                                "broggy"
                        ) ||
                        path.contains(
                                "scopper_gaban"
                        ) ||
                        path.equals(
                                "gaban"
                        )
        ) {
            return true;
        }

        for (
                String crew
                : CREW
        ) {

            // Example: "zoro", "zoro_wano", "zoro2" and "elbaph_zoro_x" match, but "zorox" and
            // "zoro3" do not.
            if (
                    path.equals(
                            crew
                    ) ||
                            path.startsWith(
                                    crew + "_"
                            ) ||
                            path.startsWith(
                                    crew + "1"
                            ) ||
                            path.startsWith(
                                    crew + "2"
                            ) ||
                            path.startsWith(
                                    "elbaph_" + crew
                            )
            ) {

                return true;
            }
        }

        return false;
    }

    /**
     * self must be non-null, since its level and UUID are read without a check.
     */
    public static boolean crewAlly(
            Entity self,
            Entity other
    ) {

        if (other == null) {
            return false;
        }

        Scoreboard board =
                self.m_9236_()
                        .m_6188_();

        PlayerTeam team =
                board.m_83500_(
                        self.m_20149_()
                );

        String otherName;

        // Players are listed on teams by profile name, and other entities by UUID string, so the
        // lookup key depends on the kind of entity.
        if (other instanceof Player p) {
            otherName =
                    p.m_36316_()
                            .getName();
        }
        else {
            otherName =
                    other.m_20149_();
        }

        // A null team on self means no alliance, even when other also has no team.
        return team != null &&
                team ==
                        board.m_83500_(
                                otherName
                        );
    }

    public static boolean demonicGiant(
            Entity entity
    ) {

        if (
                entity instanceof PartEntity<?> part
        ) {
            entity = part.getParent();
        }

        ResourceLocation id =
                entity == null
                        ? null
                        : ForgeRegistries.ENTITY_TYPES.getKey(
                                entity.m_6095_()
                        );

        // Only the exact paths dorry_demonic and broggy_demonic in the demoniclegends namespace
        // qualify.
        return id != null &&
                id.m_135827_().equals(
                        "demoniclegends"
                ) &&
                Set.of(
                        "dorry_demonic",
                        "broggy_demonic"
                ).contains(
                        id.m_135815_()
                );
    }

    /**
     * Friends are never enemies, and the demonic giants always are.
     */
    public static boolean enemy(
            Entity entity
    ) {

        if (
                entity == null ||
                        friend(
                                entity
                        )
        ) {
            return false;
        }

        if (
                demonicGiant(
                        entity
                )
        ) {
            return true;
        }

        MinePieceFactions.Faction
                faction =
                MinePieceFactions.of(
                        entity
                );

        // Of the remaining entities, only pirates, marines and government members are enemies.
        // Other factions and entities without a faction are neutral.
        return faction ==
                MinePieceFactions.Faction.PIRATE ||
                faction ==
                        MinePieceFactions.Faction.MARINE ||
                faction ==
                        MinePieceFactions.Faction.GOVERNMENT;
    }
}
