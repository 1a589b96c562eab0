/*
 * Sends the Gomu Gomu skill procedure for a JoyboyEntity to ported move code. The stored skill
 * number is reduced modulo 50, then mapped through JoyboyCombatPolicy.portedMove together with the
 * current gear, and the resulting code picks one ported procedure. A recognised code cancels the
 * original skill; any other code lets the original procedure run.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear4.Gear4Moves;
import com.obtevan.demoniclegends.gear5.procedures.GomuGomunoBajrangGunProcedure;
import com.obtevan.demoniclegends.gear5.procedures.GomuGomunoKaminariProcedure;
import com.obtevan.demoniclegends.gear5.procedures.ReachedMyPeakProcedure;
import com.obtevan.demoniclegends.gear5.procedures.SkillChangeGear2Procedure;
import com.obtevan.demoniclegends.joyboy.JoyboyBarrage;
import com.obtevan.demoniclegends.joyboy.JoyboyCombatPolicy;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;

import net.mcreator.minepiece.procedures.GearThirdGatlingProcedure;
import net.mcreator.minepiece.procedures.GomuGomuRocketProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.SkillGomuGomuProcedure",
        remap = false, priority = 2000)
public abstract class JoyboySkillMixin {

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void newera$skill(LevelAccessor level, double x, double y,
            double z, Entity entity, CallbackInfo ci) {
        // Entities that are not Joyboy, and calls where m_5776_ is true, fall through to the
        // original procedure untouched.
        if (!(entity instanceof JoyboyEntity joyboy) || level.m_5776_()) return;
        // The persistent-data value is read as a double and wrapped before truncation: a stored
        // 72.0 gives 72 % 50 = 22. A negative value stays negative, because Java's % keeps the
        // sign of the dividend.
        int skill = (int) (entity.getPersistentData().m_128459_("skill") % 50.0D);
        switch (JoyboyCombatPolicy.portedMove(joyboy.gear(), skill)) {
            case 22 -> GomuGomuRocketProcedure.execute(level, x, y, z, entity);
            case 24 -> GearThirdGatlingProcedure.execute(level, joyboy);
            case 27 -> ReachedMyPeakProcedure.execute(level, x, y, z, entity);
            // Only this branch syncs the form afterwards, because it is the only case here that
            // calls a gear-change procedure.
            case 25 -> { SkillChangeGear2Procedure.execute(level, entity); joyboy.syncForm(); }
            case 26 -> GomuGomunoKaminariProcedure.execute(level, x, y, z, entity);
            case 30 -> GomuGomunoBajrangGunProcedure.execute(level, x, y, z, entity);
            case 31 -> JoyboyBarrage.tick(joyboy);
            // All six Gear 4 codes share one handler, which receives the wrapped skill number
            // rather than the mapped code.
            case 32, 33, 34, 35, 36, 37 -> Gear4Moves.tick(joyboy, skill);
            // Returning here skips ci.cancel, so an unmapped code leaves the original Gomu Gomu
            // skill to run.
            default -> { return; }
        }
        ci.cancel();
    }
}
