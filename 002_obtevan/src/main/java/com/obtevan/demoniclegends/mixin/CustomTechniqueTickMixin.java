/*
 * Intercepts the per-tick cursed-technique procedure and sends certain skill numbers to this mod's
 * own move handlers, cancelling the original whenever a custom handler ran. JoyboyEntity with
 * skills 31 to 37 and living entities for which StandaloneGears.five holds with skill 38 get
 * custom ticks; every other case runs the original.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear4.Gear4Moves;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.joyboy.JoyboyBarrage;
import com.obtevan.demoniclegends.joyboy.JoyboyCombat;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;
import com.obtevan.demoniclegends.kraken.KrakenGatling;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.CursedTechniqueOnPotionActiveTickProcedure", remap = false, priority = 2200)
public abstract class CustomTechniqueTickMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void custom(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo info) {
        // Returns without touching anything when m_5776_() is true, so in that case the original
        // procedure runs unchanged.
        if (world.m_5776_()) return;
        // A nonzero PlayerBarrageActive157 value suppresses the whole procedure for that player.
        if (entity instanceof ServerPlayer player && player.getPersistentData().m_128451_("PlayerBarrageActive157") != 0) {
            info.cancel();
            return;
        }
        if (entity == null) return;
        // The stored value is cast to int, so a fractional 31.9 would count as skill 31.
        int skill = (int)entity.getPersistentData().m_128459_("skill");
        if (entity instanceof JoyboyEntity luffy && skill >= 31 && skill <= 37) {
            // Skill 31 runs the barrage tick when luffy.gearFive() holds and otherwise ends the
            // combat move; skills 32 to 37 go to Gear4Moves with their number.
            if (skill == 31) {
                if (luffy.gearFive()) JoyboyBarrage.tick(luffy);
                else JoyboyCombat.finish(luffy);
            } else {
                Gear4Moves.tick(luffy, skill);
            }
            info.cancel();
        } else if (skill == 38 && entity instanceof LivingEntity living && StandaloneGears.five(living)) {
            KrakenGatling.tick(living);
            info.cancel();
        }
    }
}
