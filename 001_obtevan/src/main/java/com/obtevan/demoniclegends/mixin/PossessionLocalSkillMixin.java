/*
 * Skips the cursed-technique potion tick for an entity whose persistent data holds a true
 * LegendsPossessedForm27 flag and a skill value of at least 9000. It does this by cancelling the
 * procedure at its head.
 */
package com.obtevan.demoniclegends.mixin;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

// Skips the technique tick for a possessed form holding skill 9000 or above
@Mixin(targets = "net.mcreator.minepiece.procedures.CursedTechniqueOnPotionActiveTickProcedure",
        priority = 2200, remap = false)
public abstract class PossessionLocalSkillMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"), cancellable = true)
    private static void legends$local(LevelAccessor world, double x, double y, double z,
            Entity entity, CallbackInfo info) {
        // The null check comes first, so getPersistentData is never called on null. Both keys must
        // pass: with the flag set, skill 8999.5 lets the tick run and 9000.0 cancels it, and an
        // unset flag lets it run whatever the skill.
        if (entity != null && entity.getPersistentData().m_128471_("LegendsPossessedForm27")
                && entity.getPersistentData().m_128459_("skill") >= 9000.0) {
            info.cancel();
        }
    }
}
