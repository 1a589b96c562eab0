/*
 * Hooks the head of Mob.m_6518_, which receives the level, difficulty, spawn type, group data and
 * tag. It hands the mob and its spawn type to NewWorldGroups.mark before the original body runs,
 * and it neither cancels the call nor changes any argument.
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
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Because the target is Mob, every subclass call that reaches Mob.m_6518_ passes through this
 * hook, while a subclass override that never calls super does not.
 */
@Mixin(value = Mob.class, remap = false)
public abstract class NaturalGroupSpawnMixin {
    /** Passes this mob and its spawn type to NewWorldGroups. */
    @Inject(method = "m_6518_(Lnet/minecraft/world/level/ServerLevelAccessor;Lnet/minecraft/world/DifficultyInstance;Lnet/minecraft/world/entity/MobSpawnType;Lnet/minecraft/world/entity/SpawnGroupData;Lnet/minecraft/nbt/CompoundTag;)Lnet/minecraft/world/entity/SpawnGroupData;", at = @At("HEAD"))
    private void mark(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawn,
                      SpawnGroupData data, CompoundTag nbt,
                      CallbackInfoReturnable<SpawnGroupData> ci) {
        // The cast through Object lets the mixin refer to the instance as a Mob; the other
        // arguments and the return value are left alone.
        NewWorldGroups.mark((Mob) (Object) this, spawn);
    }
}
