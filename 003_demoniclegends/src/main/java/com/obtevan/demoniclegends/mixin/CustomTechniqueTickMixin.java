/*
 * Intercepts the host technique tick, either cancelling it or handing the tick to this mod's code.
 * A barrage player is handled before anything else. A running giant slam is checked before the
 * skill number is read.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear4.Gear4Moves;
import com.obtevan.demoniclegends.gear5.GiantSlam;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.joyboy.JoyboyBarrage;
import com.obtevan.demoniclegends.joyboy.JoyboyCombat;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;
import com.obtevan.demoniclegends.kraken.KrakenGatling;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Runs this mod's own techniques in place of the host technique tick: the
 * giant slam, Joyboy's skills 31-37 and the Gear 5 Kraken gatling (skill 38).
 * Players with an active barrage skip the host tick entirely.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.CursedTechniqueOnPotionActiveTickProcedure",
        remap = false, priority = 2200)
public abstract class CustomTechniqueTickMixin {
    private static void custom(LevelAccessor world, double x, double y, double z, Entity entity,
                               CallbackInfo ci) {
        // On the server, a player with a nonzero PlayerBarrageActive157 cancels the tick before
        // any other check.
        if (!world.m_5776_() && entity instanceof ServerPlayer player
                && player.getPersistentData().m_128451_("PlayerBarrageActive157") != 0) {
            ci.cancel();
            return;
        }
        if (world.m_5776_() || entity == null) {
            return;
        }
        // Cancels for any entity running the slam, but only LuffyWanoCountryEntity gets the slam
        // ticked.
        if (GiantSlam.running(entity)) {
            if (entity instanceof LuffyWanoCountryEntity luffy) {
                GiantSlam.tick(luffy);
            }
            ci.cancel();
            return;
        }
        // Stored as a double and truncated, so 31.9 dispatches as 31.
        int beat = (int) entity.getPersistentData().m_128459_("skill");
        if (entity instanceof JoyboyEntity joyboy && beat >= 31 && beat <= 37) {
            // Skill 31 runs the barrage in gear five and otherwise finishes the combat. Skills 32
            // to 37 go to Gear4Moves with that number.
            if (beat == 31) {
                if (joyboy.gearFive()) {
                    JoyboyBarrage.tick(joyboy);
                } else {
                    JoyboyCombat.finish(joyboy);
                }
            } else {
                Gear4Moves.tick(joyboy, beat);
            }
            ci.cancel();
        } else if (beat == 38 && entity instanceof LivingEntity living && StandaloneGears.five(living)) {
            KrakenGatling.tick(living);
            ci.cancel();
        }
    }
}
