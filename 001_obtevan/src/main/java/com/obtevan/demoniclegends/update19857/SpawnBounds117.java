/*
 * Vetoes mob spawns during world generation when the mob's bounding box reaches past the chunks
 * the generation region holds. The spawn listener passes the entity's box to contains, which
 * rejects malformed boxes and then checks the chunks just beyond both corners.
 */
package com.obtevan.demoniclegends.update19857;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class SpawnBounds117 {

    public static boolean contains(WorldGenRegion region, AABB box) {
        // Summing the six coordinates lets one test catch a NaN or infinite value in any of them.
        if (!Double.isFinite(box.f_82288_ + box.f_82289_ + box.f_82290_
                + box.f_82291_ + box.f_82292_ + box.f_82293_)) {
            return false;
        }
        if (box.f_82291_ < box.f_82288_
                || box.f_82292_ < box.f_82289_
                || box.f_82293_ < box.f_82290_) {
            return false;
        }

        // Subtraction binds before the shift, so this is (floor - 1) >> 4, the chunk of the block
        // one past the edge: minX 31.5 gives 30 >> 4 = 1, and the arithmetic shift also rounds
        // negatives down, -1 >> 4 = -1.
        int minX = Mth.m_14107_(box.f_82288_) - 1 >> 4;
        int minZ = Mth.m_14107_(box.f_82290_) - 1 >> 4;
        int maxX = Mth.m_14107_(box.f_82291_) + 1 >> 4;
        int maxZ = Mth.m_14107_(box.f_82293_) + 1 >> 4;
        return region.m_7232_(minX, minZ) && region.m_7232_(maxX, maxZ);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void check(MobSpawnEvent.PositionCheck event) {
        if (event.getLevel() instanceof WorldGenRegion region
                && !contains(region, event.getEntity().m_20191_())) {
            event.setResult(Event.Result.DENY);
        }
    }

    private SpawnBounds117() {}
}
