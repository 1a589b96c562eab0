package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.AILuffyProcedure", remap = false, priority = 1800)
public abstract class StandaloneLuffyAiMixin {
    /**
     * The native Luffy AI is cancelled for every Luffy entity but Joyboy, whose own mixin runs him;
     * the standalone tick runs only when m_5776_ is false.
     */
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void ai(LevelAccessor level, Entity source, CallbackInfo info) {
        if (!(source instanceof LuffyWanoCountryEntity entity) || entity instanceof JoyboyEntity) return;
        if (!level.m_5776_()) StandaloneGears.tick(entity);
        info.cancel();
    }
}
