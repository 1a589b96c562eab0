/*
 * Two hooks on the entity-type spawn method m_262451_ work in order. A redirect around its inner
 * create call marks an entity with ManualLuffy19538.mark right after construction when the spawn
 * type is SPAWN_EGG, before the enclosing method continues with that entity. An inject at the
 * method's return then writes the persistent boolean "LuffyEgg19538" on egg-spawned entities that
 * ManualLuffy19538.family accepts.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.combat19538.ManualLuffy19538;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Marks entities created from a spawn egg as soon as they are constructed.
 */
@Mixin(value = EntityType.class, remap = false)
public abstract class LuffyEggCreate19539Mixin {

    /**
     * A redirect handler gets the redirected call's receiver and argument, then all arguments of
     * the enclosing method, which is how it sees the spawn type; require = 1 makes applying the
     * mixin fail if the call site is not found.
     */
    @Redirect(method = "m_262451_", remap = false, require = 1,
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/EntityType;m_20615_(Lnet/minecraft/world/level/Level;)Lnet/minecraft/world/entity/Entity;"))
    private Entity early(EntityType<?> type, Level level, ServerLevel server, CompoundTag click, Consumer<Entity> setup,
                         BlockPos position, MobSpawnType spawn, boolean moveSelf, boolean clickBelow) {
        // Performs the original create call unchanged, so non-egg spawns get exactly the entity
        // they would have had.
        Entity entity = type.m_20615_(level);
        if (spawn == MobSpawnType.SPAWN_EGG)
            ManualLuffy19538.mark(entity);
        return entity;
    }

    /** Flags a Luffy-family entity spawned from an egg in its persistent data. */
    @Inject(method = "m_262451_(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/nbt/CompoundTag;Ljava/util/function/Consumer;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/entity/MobSpawnType;ZZ)Lnet/minecraft/world/entity/Entity;", at = @At("RETURN"))
    private void egg(ServerLevel server, CompoundTag click, Consumer<Entity> setup, BlockPos position, MobSpawnType spawn,
                     boolean moveSelf, boolean clickBelow, CallbackInfoReturnable<Entity> ci) {
        Entity entity = ci.getReturnValue();
        // The null check covers a create that produced no entity. The flag goes into persistent
        // data only for family members, so other egg-spawned entities carry no flag.
        if (spawn == MobSpawnType.SPAWN_EGG && entity != null && ManualLuffy19538.family(entity))
            entity.getPersistentData().m_128379_("LuffyEgg19538", true);
    }
}
