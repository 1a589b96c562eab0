package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.VoidCerberus;
import com.obtevan.demoniclegends.update19522.CerberusPerformance19522;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = VoidCerberus.class, remap = false)
public abstract class CerberusAi19522Mixin {
    // The boss buffs are applied at most once every 40 ticks instead of every tick.
    @Redirect(method = "nativeTick", at = @At(value = "INVOKE", target = "Lcom/obtevan/demoniclegends/MinePieceBridge;applyBossBuffs(Lcom/obtevan/demoniclegends/LegendEntity;)V"), require = 1)
    private void newEra$buffs(LegendEntity cerberus) { CerberusPerformance19522.buffs(cerberus); }

    // The budgeted Cerberus AI replaces the native AI procedure; it still runs that procedure for an active skill.
    @Redirect(method = "nativeTick", at = @At(value = "INVOKE", target = "Lnet/mcreator/minepiece/procedures/AIGunkoProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;Lnet/minecraft/world/entity/Entity;)V"), require = 1)
    private void newEra$ai(LevelAccessor level, Entity cerberus) { CerberusPerformance19522.cerberus(level, cerberus); }
}
