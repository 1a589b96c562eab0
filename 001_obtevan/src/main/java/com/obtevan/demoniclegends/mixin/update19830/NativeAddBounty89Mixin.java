/*
 * Lets BountyCommands89 take over the add-bounty command before the Minepiece procedure runs. If
 * nativeCommand reports that it handled the command, the original is cancelled. Otherwise the
 * original add logic runs as before.
 */
package com.obtevan.demoniclegends.mixin.update19830;

import com.obtevan.demoniclegends.update19830.BountyCommands89;
import com.mojang.brigadier.context.CommandContext;

import net.mcreator.minepiece.procedures.MinepieceCommandAddBountyProcedure;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MinepieceCommandAddBountyProcedure.class, remap = false)
public abstract class NativeAddBounty89Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lcom/mojang/brigadier/context/CommandContext;)V", at = @At("HEAD"), cancellable = true)
    private static void extended(LevelAccessor level, CommandContext<CommandSourceStack> context, CallbackInfo callback) {
        // true marks this as the add command; the set-bounty mixin passes false to the same
        // method.
        if (BountyCommands89.nativeCommand(level, context, true)) {
            callback.cancel();
        }
    }
}
