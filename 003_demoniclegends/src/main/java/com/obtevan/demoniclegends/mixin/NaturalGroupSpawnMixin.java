/*
 * Hooks Mob's spawn setup so each mob goes through NewWorldGroups.mark with its MobSpawnType. The
 * level, difficulty, group data and tag are ignored, and the returned SpawnGroupData is left as it
 * is.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.upgrade.NewWorldGroups;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Mob.class, remap = false)
public abstract class NaturalGroupSpawnMixin {

    private void mark(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType type,
                      SpawnGroupData data, CompoundTag tag,
                      CallbackInfoReturnable<SpawnGroupData> info) {
        Mob mob = (Mob) (Object) this;
        // This runs for every spawn type, so any filtering by type is up to NewWorldGroups.mark.
        NewWorldGroups.mark(mob, type);
    }
}
