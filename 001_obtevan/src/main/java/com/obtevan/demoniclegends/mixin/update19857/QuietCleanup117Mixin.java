/*
 * Intercepts command execution in Commands so that Cleanup117.quiet can swallow chosen commands
 * before they run.
 */
package com.obtevan.demoniclegends.mixin.update19857;

import com.obtevan.demoniclegends.update19857.Cleanup117;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Commands.class, remap = false)
public abstract class QuietCleanup117Mixin {
    @Inject(method = "m_230957_(Lnet/minecraft/commands/CommandSourceStack;Ljava/lang/String;)I", at = @At("HEAD"), cancellable = true)
    private void temporary(CommandSourceStack source, String command, CallbackInfoReturnable<Integer> callback) {
        // Setting a return value of 1 stops the original method, so the command body never runs
        // while the caller still receives a result of 1.
        if (Cleanup117.quiet(source, command)) callback.setReturnValue(1);
    }
}
