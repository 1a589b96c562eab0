/*
 * Undoes the world effects of abilities on the server: it clears placed blocks, releases a frozen
 * target, and destroys ability entities. destroy runs at most once per entity, guarded by a
 * persistent-data flag, and ends any owner-side controller before the entity is discarded.
 */
package com.obtevan.demoniclegends.update19879;

import com.obtevan.demoniclegends.kid.KidConstruct;
import com.obtevan.demoniclegends.kid.KidController;
import com.obtevan.demoniclegends.kraken.KrakenArmsEntity;
import com.obtevan.demoniclegends.kraken.KrakenGatling;
import com.obtevan.demoniclegends.upgrade.IcePrison;

import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;

public final class AbilityCleanup151 {
private AbilityCleanup151() {}

public static void water(Entity entity, Set<BlockPos> blocks) {
// Does nothing unless the entity's level is a ServerLevel.
if (!(entity.m_9236_() instanceof ServerLevel level)) return;
// Only positions that pass m_46805_ and still hold Blocks.f_49990_ are replaced, so blocks changed
// since placement stay as they are.
for (BlockPos position : blocks) if (level.m_46805_(position) && level.m_8055_(position).m_60713_(Blocks.f_49990_))
    level.m_46597_(position, Blocks.f_50016_.m_49966_());
// Clears the caller's set even when the level check skipped every position.
blocks.clear();
}

public static void releaseFrozen(Entity owner, UUID frozen) {
// Does nothing when the UUID cannot be resolved or resolves to a non-living entity.
if (AbilityHealth151.resolve(owner, frozen) instanceof LivingEntity living) IcePrison.release(living);
}

public static void destroy(Entity entity) {
// Stops for removed entities, when the level's f_46443_ is set, and when the flag below is already
// present.
if (entity.m_213877_() || entity.m_9236_().f_46443_ || entity.getPersistentData().m_128471_("NewEraAbilityDestroyed151")) return;
entity.getPersistentData().m_128379_("NewEraAbilityDestroyed151", true);
// The owner is read before close so its controller can still be cleared afterwards.
if (entity instanceof KidConstruct kid) { LivingEntity owner = kid.owner(); kid.close(); if (owner != null) KidController.clear(owner); }
if (entity instanceof KrakenArmsEntity gatling) { LivingEntity owner = gatling.owner(); if (owner != null) KrakenGatling.cancel(owner); }
entity.m_146870_();
}
}
