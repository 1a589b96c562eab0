/*
 * Gives NightmareSummoning.dispatch the first pass at SkillEngine's skill handling. When dispatch
 * returns true, the engine method returns true at once; otherwise it runs as usual.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.nightmares.NightmareSummoning;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.obtevan.demoniclegends.standalone.SkillEngine", remap = false)
public abstract class NightmareSkillMixin {

    private static void nightmare(LevelAccessor level, Entity entity, CallbackInfoReturnable<Boolean> info) {
        if (NightmareSummoning.dispatch(level, entity)) info.setReturnValue(true);
    }
}
