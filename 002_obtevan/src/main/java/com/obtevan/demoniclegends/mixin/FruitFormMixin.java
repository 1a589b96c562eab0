/*
 * Routes the transform key to this mod. Possessed-NPC input with code 2 comes first, then a guard
 * for form kind 10. Finally FruitAbility.transform handles any entity whose FruitAbility.kind is
 * positive; the original procedure is cancelled in each handled case.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.FruitForms;
import com.obtevan.demoniclegends.upgrade.Possession;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.KeyTransformOnKeyPressedProcedure", remap = false, priority = 2300)
public abstract class FruitFormMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void transform(LevelAccessor world, Entity entity, CallbackInfo info) {
        if (entity == null) return;
        if (Possession.npcInput(entity, 2)) {
            info.cancel();
            return;
        }
        FruitForms.State form = FruitForms.state(entity);
        // With f_46443_ set on the level and form kind 10, the press is swallowed unless the
        // render tag's PossessedType is minecraft:player, in which case the fruit-kind check below
        // still applies.
        if (entity.m_9236_().f_46443_ && form != null && form.kind() == 10
            && !form.render().m_128461_("PossessedType").equals("minecraft:player")) {
            info.cancel();
        } else if (FruitAbility.kind(entity) > 0) {
            FruitAbility.transform(entity);
            info.cancel();
        }
    }
}
