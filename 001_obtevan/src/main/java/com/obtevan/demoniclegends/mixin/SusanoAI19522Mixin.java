/*
 * Hooks the Shanks and Roger AI procedures. Each call first passes a mob to
 * ShanksSusano19522.start. While the Susano is active, its own tick runs in place of the native
 * AI.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.update19522.ShanksSusano19522;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = {"net.mcreator.minepiece.procedures.AIShanksProcedure",
        "net.mcreator.minepiece.procedures.AIRogerProcedure"}, remap = false)
public abstract class SusanoAI19522Mixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void pause(LevelAccessor level, Entity entity, CallbackInfo info) {
        // An NPC in recent combat raises the Susano; while it is active, its own tick replaces the
        // native AI.
        if (entity instanceof Mob mob) ShanksSusano19522.start(mob);
        // start runs before the active check, so a Susano raised during this call can take over at
        // once. When it is not active, the native AI runs unchanged.
        if (ShanksSusano19522.active(entity)) { ShanksSusano19522.tick((Mob) entity); info.cancel(); }
    }
}
