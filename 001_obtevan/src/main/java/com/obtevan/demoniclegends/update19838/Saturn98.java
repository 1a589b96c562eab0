/*
 * Swaps human Saturn mobs for the spider form, but only on the server and when they are alive and
 * targeting something. event() filters living ticks and triggers convert. convert copies the
 * source's saved data, position, target and share of health into a new spider, removes the source
 * and gives the spider its UUID. REPLACING marks the entity in transit, so other code can tell
 * through replacement() that an add or removal belongs to this swap.
 */
package com.obtevan.demoniclegends.update19838;

import com.obtevan.demoniclegends.standalone.CombatProfiles;
import com.obtevan.demoniclegends.update19521.SpawnControl19521;
import com.obtevan.demoniclegends.update19521.SpawnData19521;
import com.obtevan.demoniclegends.update19817.Combat76;
import com.obtevan.demoniclegends.upgrade.PossessionFormsRegistry;
import com.obtevan.demoniclegends.upgrade.SaturnYokaiEntity;

import net.mcreator.minepiece.procedures.SetStatusProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;

public final class Saturn98 {
    /**
     * Entity types are matched by registry path only, so the namespace is ignored.
     */
    private static final java.util.Set<String> HUMAN = java.util.Set.of("saturn",
        "saturn_beast", "saturn_flying", "jaygarcia_saturn", "jaygarcia_saturn_beast");
    private static final ThreadLocal<Entity> REPLACING = new ThreadLocal<>();
    private Saturn98() {}

    public static boolean replacement(Entity entity) { return REPLACING.get() == entity; }

    public static boolean event(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        // Returns true for the spider and for every listed Saturn type, whether or not it
        // converts, and false for all other entities.
        if (entity instanceof SaturnYokaiEntity) return true;
        if (!(entity instanceof Mob mob) || !HUMAN.contains(EntityType.m_20613_(mob.m_6095_()).m_135815_())) return false;
        if (!(mob.m_9236_() instanceof ServerLevel level) || !mob.m_6084_() || mob.m_21525_() || mob.m_5448_() == null
                || SpawnControl19521.avatar(mob)) return true;
        convert(level, mob);
        return true;
    }

    public static void effects(LivingEntity entity) {
        double[] values = CombatProfiles.D;
        SetStatusProcedure.execute(entity, values[0], values[1], values[2], values[3]);
    }

    public static boolean convert(ServerLevel level, Mob source) {
        if (source.m_213877_()) return false;
        SaturnYokaiEntity spider = PossessionFormsRegistry.SATURN.get().m_20615_(level);
        if (spider == null) return false;
        CompoundTag tag = source.m_20240_(new CompoundTag());
        // Dropping these five keys keeps the spider's own type and attributes, and keeps riders
        // and the source's UUID from being copied at load time.
        for (String key : java.util.List.of("id", "UUID", "Attributes", "Health", "Passengers")) tag.m_128473_(key);
        spider.m_20258_(tag);
        spider.getPersistentData().m_128391_(source.getPersistentData());
        spider.getPersistentData().m_128359_("SaturnOriginal19817", EntityType.m_20613_(source.m_6095_()).m_135815_());
        spider.m_7678_(source.m_20185_(), source.m_20186_(), source.m_20189_(),
                source.m_146908_(), source.m_146909_());
        spider.m_6710_(source.m_5448_());
        spider.m_21530_();
        Combat76.health(spider, source.m_21233_());
        // Keeps the share of health: a source at 10 of 40 gives a spider with 200 maximum health
        // 50. The Math.max guards against a zero maximum.
        spider.m_21153_(spider.m_21233_() * source.m_21223_() / Math.max(1.0F, source.m_21233_()));
        effects(spider);

        // Mark the replacement while it takes over the original mob's UUID.
        java.util.UUID owner = source.m_20148_();
        REPLACING.set(spider);
        try {
            // The source leaves the level before the spider takes its UUID, so the two never share
            // it inside the level.
            source.m_146870_();
            spider.m_20084_(owner);
            // If the level rejects the spider, the source is revived and added back, with
            // REPLACING now marking it.
            if (!level.m_7967_(spider)) {
                REPLACING.set(source);
                source.revive();
                level.m_7967_(source);
                return false;
            }
            SpawnData19521.get(level.m_7654_()).remember(owner.toString(),
                    EntityType.m_20613_(spider.m_6095_()).toString());
            return true;
        } finally {
            // Clears the marker on every path, including exceptions.
            REPLACING.remove();
        }
    }
}
