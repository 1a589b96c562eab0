/*
 * Gates ServerLevel's m_7967_ entity-add method at its head. SpawnControl19521.admitsFresh decides
 * for each entity, and a refused entity never reaches the native add.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19521.SpawnControl19521;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ServerLevel.class, remap = false)
public abstract class SpawnAdmission19521Mixin {

    /**
     * Setting a return value on a cancellable CallbackInfoReturnable also cancels the method, so
     * callers receive false and the native body is skipped; admitted entities pass through
     * untouched.
     */
    @Inject(method = "m_7967_(Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
    private void newEraFreshSpawn19521(Entity entity, CallbackInfoReturnable<Boolean> info) {
        // Refuse the spawn when the spawn control does not admit this fresh entity.
        if (!SpawnControl19521.admitsFresh((ServerLevel) (Object) this, entity)) info.setReturnValue(false);
    }
}
