/*
 * Decides whether a living entity can be possessed: players qualify by Covenant rank, and other
 * mobs by a fixed list of entity type names.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.standalone.Covenant;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class PossessionTargets {
    /**
     * Names are matched exactly against the string taken from the entity type's registry key, so
     * each spelling variant is listed on its own.
     */
    private static final Set<String> NPCS = Set.of("harald", "rocks_demonic", "demonic_rocks",
        "gunko", "shamrock", "killingham", "sommers", "imuko", "shanks_knightsof_god",
        "ethanbaron_v_nusjuro", "ethanbaronvnusjuro", "nusjuro",
        "saturn", "saturn_beast", "jaygarcia_saturn", "jaygarcia_saturn_beast",
        "warcury", "warcury_beast", "topman_warcury", "topman_warcury_beast",
        "marcus_mars", "marcus_mars_beast", "mars",
        "ju_peter", "ju_peter_beast", "shepherd_ju_peter", "shepherd_ju_peter_beast",
        "jupeter", "garling");

    public static boolean supported(LivingEntity target) {
        if (target instanceof ServerPlayer player) {
            int rank = Covenant.rank(player);
            // A player qualifies only with rank 1, 2 or 3 and while m_5833_ returns false.
            return !player.m_5833_() && rank >= 1 && rank <= 3;
        }
        return target instanceof Mob && NPCS.contains(EntityType.m_20613_(target.m_6095_()).m_135815_());
    }
}
