/*
 * Decides whether an entity qualifies for observation. Only players and mobs pass, and non-player
 * mobs whose type category is MISC are excluded. The entity's type must come from one of five
 * registry namespaces. Gomu arm entities are rejected, as are entities carrying either of two
 * persistent boolean flags and entities that SpawnControl19521.avatar reports as avatars.
 */
package com.obtevan.demoniclegends.update19871.client;

import com.obtevan.demoniclegends.update19521.SpawnControl19521;

import net.mcreator.minepiece.entity.EntityGomuArmEntity;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;

public final class Observation131 {

    private Observation131() {}


    public static boolean entity(

            Entity entity
    ) {

        // Players pass this check whatever their type's category. A mob is rejected only when its
        // type's category is MISC, and anything that is neither a player nor a mob is rejected
        // outright.
        if (entity == null
                || !(

                entity instanceof Player

                        || entity instanceof Mob
        )
                || !(entity instanceof Player) && entity.m_6095_()

                .m_20674_()

                == MobCategory.MISC) {

            return false;
        }

        String namespace =

                EntityType

                        .m_20613_(

                                entity.m_6095_()
                        )

                        .m_135827_();

        // The namespace is taken from the entity type's registry key, so a type registered under
        // any other namespace returns false here.
        if (!namespace.equals("minecraft")
                && !namespace.equals("minepiece")
                && !namespace.equals("demoniclegends")
                && !namespace.equals("neronaimu")
                && !namespace.equals("doflamingomob")) {

            return false;
        }

        // Absent flags read as false through getBoolean, so only entities that explicitly carry
        // either tag are excluded by it.
        CompoundTag data =

                entity.getPersistentData();

        return !(

                entity instanceof EntityGomuArmEntity

                        || data.m_128471_(

                        "NewEraRenderProxy19858"
                )

                        || data.m_128471_(

                        "LegendsPossessionBody"
                )

                        || SpawnControl19521.avatar(

                        entity
                )
        );
    }
}
