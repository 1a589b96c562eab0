/*
 * Moves Mars's skills from ElderCombat to MarsController. active reports true for casters
 * MarsController handles natively. begin routes three skill numbers to MarsController and cancels
 * the native start.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.elders.ElderCombat;
import com.obtevan.demoniclegends.elders.MarsController;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ElderCombat.class, remap = false)
public abstract class MarsMovesMixin {

    private static void active(LevelAccessor level, Entity caster, CallbackInfoReturnable<Boolean> info) {
        // Otherwise ElderCombat's own answer stands.
        if (MarsController.nativeSkill(caster)) info.setReturnValue(true);
    }

    // Skills 9160-9162 are handed to MarsController as moves 0-2.
    private static void begin(Mob mars, int skill, CallbackInfo info) {
        if (!MarsController.mars(mars)) return;
        // Other skills fall through to ElderCombat. For example, skill 9161 becomes move 1 with
        // the mob's m_5448_ result.
        if (skill < 9160 || skill > 9162) return;
        MarsController.begin(mars, skill - 9160, mars.m_5448_());
        // Cancelling stops ElderCombat from also starting the skill.
        info.cancel();
    }
}
