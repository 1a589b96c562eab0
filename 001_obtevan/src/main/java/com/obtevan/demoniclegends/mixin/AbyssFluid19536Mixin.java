package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19527.CthulhuPhysics19527;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While {@link CthulhuPhysics19527} is active for an entity, its fluid update runs against the core
 * box from {@link CthulhuPhysics19527#core}; the real box is saved on a stack and restored afterwards.
 */
@Mixin(value = Entity.class, remap = false, priority = 6100)
public abstract class AbyssFluid19536Mixin {
    /**
     * A stack rather than one slot: each HEAD pushes exactly one entry and each RETURN pops one,
     * so nested calls pair up.
     */
    @Unique
    private Deque<Object[]> newera$fluid19536;

    @Inject(method = "updateFluidHeightAndDoFluidPushing(Ljava/util/function/Predicate;)V", at = @At("HEAD"))
    private void before(Predicate<FluidState> fluid, CallbackInfo info) {
        Entity entity = (Entity) (Object) this;
        // Once the stack exists, inactive calls still push an empty marker so that their RETURN
        // does not pop another call's saved box.
        if (CthulhuPhysics19527.active(entity)) {
            // Created lazily, so entities that were never active carry no stack and skip the
            // bookkeeping.
            if (newera$fluid19536 == null)
                newera$fluid19536 = new ArrayDeque<>();
            // The position is saved with the box so that after() can shift the box by any movement
            // made during the update.
            newera$fluid19536.push(new Object[] { entity.m_20191_(), entity.m_20182_() });
            entity.m_20011_(CthulhuPhysics19527.core(entity.m_20182_()));
        } else if (newera$fluid19536 != null)
            newera$fluid19536.push(new Object[0]);
    }

    @Inject(method = "updateFluidHeightAndDoFluidPushing(Ljava/util/function/Predicate;)V", at = @At("RETURN"))
    private void after(Predicate<FluidState> fluid, CallbackInfo info) {
        if (newera$fluid19536 == null || newera$fluid19536.isEmpty())
            return;
        // An empty entry marks a call where the box was not replaced, so there is nothing to restore.
        Object[] taken = newera$fluid19536.pop();
        if (taken.length == 0)
            return;
        // For example, a saved position of (0, 64, 0) and a current position of (0.5, 64, 0) move
        // the saved box by 0.5 on x.
        Entity entity = (Entity) (Object) this;
        // Put the saved box back, shifted by however far the entity moved in the meantime.
        entity.m_20011_(((AABB) taken[0]).m_82383_(entity.m_20182_().m_82546_((Vec3) taken[1])));
    }
}
