/*
 * Skips the imported sword NPC AI procedures for an owner that Swords19526.busy reports as busy.
 * It hooks both the two-argument overload and the positioned overload of execute. A null owner, or
 * one that is not busy, runs the procedure as usual.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19526.Swords19526;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips the imported sword NPC AI while the entity is busy with a sword technique. */
@Mixin(targets={
    "net.mcreator.minepiece.procedures.AIGabanProcedure",
    "net.mcreator.minepiece.procedures.AIRayleighProcedure",
    "net.mcreator.minepiece.procedures.AIRogerProcedure"
}, remap=false, priority=2600)
public abstract class SwordAi19526Mixin {
    // require = 0 lets this injection match nothing without failing, so a target class without
    // this signature still loads. Cancelling at HEAD skips the whole procedure for that call.
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void newera$nativeAi(LevelAccessor world, Entity owner, CallbackInfo ci) {
        if (owner != null && Swords19526.busy(owner)) ci.cancel();
    }

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void newera$positioned(LevelAccessor world, double x, double y, double z, Entity owner,
            CallbackInfo ci) {
        // This is the same check as the two-argument overload; the coordinates are ignored and
        // only the owner decides.
        if (owner != null && Swords19526.busy(owner)) ci.cancel();
    }
}
