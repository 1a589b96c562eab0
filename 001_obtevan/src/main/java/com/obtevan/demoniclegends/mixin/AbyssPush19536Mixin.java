/*
 * Checks CthulhuPhysics19527 for this living entity at the head of m_7339_ and returns early while
 * it is active, so none of that method's body runs.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19527.CthulhuPhysics19527;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels pushing for living entities while {@link CthulhuPhysics19527} is active for them.
 */
@Mixin(value = LivingEntity.class, remap = false)
public abstract class AbyssPush19536Mixin {
    /**
     * The handler declares only the callback info, so the entity passed to the method plays no
     * part in the decision.
     */
    @Inject(method = "m_7339_(Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private void push(CallbackInfo info) {
        if (CthulhuPhysics19527.active((LivingEntity) (Object) this))
            info.cancel();
    }
}
