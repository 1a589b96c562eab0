/*
 * Replaces the imported Sabo AI procedure for entities that WindStorms75.dragon accepts.
 * WindMoves1970.npc drives them instead, and the procedure is cancelled.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.era1970.WindMoves1970;
import com.obtevan.demoniclegends.update19816.WindStorms75;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.AISaboProcedure", remap = false,
        priority = 15000)
public abstract class WindDragonAiMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true)
    private static void wind(LevelAccessor level, Entity source, CallbackInfo cancel) {
        if (WindStorms75.dragon(source)) {
            // npc runs only when level.m_5776_() is false, but the cancel below happens either
            // way. On the other side the procedure is skipped with nothing in its place.
            if (!level.m_5776_()) WindMoves1970.npc((Mob)source);
            cancel.cancel();
        }
    }
}
