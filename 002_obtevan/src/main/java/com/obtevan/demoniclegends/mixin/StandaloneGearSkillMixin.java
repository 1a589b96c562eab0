package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.gear4.ElbaphGear4;
import com.obtevan.demoniclegends.gear4.Gear4Moves;
import com.obtevan.demoniclegends.gear5.GearMoves;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.gear5.procedures.GomuGomuDawnRocketProcedure;
import com.obtevan.demoniclegends.gear5.procedures.GomuGomunoBajrangGunProcedure;
import com.obtevan.demoniclegends.gear5.procedures.GomuGomunoKaminariProcedure;
import com.obtevan.demoniclegends.gear5.procedures.ReachedMyPeakProcedure;
import com.obtevan.demoniclegends.gear5.procedures.SkillChangeGear2Procedure;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;
import com.obtevan.demoniclegends.kraken.KrakenGatling;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sits at the top of the Gomu Gomu skill executor and runs this mod's moves
 * (Gatling, Dawn Rocket and the rest) in place of the original ones, cancelling
 * the original dispatch for every skill handled here.
 */
@Mixin(targets = "net.mcreator.minepiece.procedures.SkillGomuGomuProcedure", remap = false, priority = 1900)
public abstract class StandaloneGearSkillMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void demoniclegends$skill(LevelAccessor world, double x, double y, double z,
                                             Entity entity, CallbackInfo ci) {
        // Client-side calls, non-living entities and JoyboyEntity go straight to the original
        // procedure untouched.
        if (world.m_5776_() || !(entity instanceof LivingEntity le) || entity instanceof JoyboyEntity) {
            return;
        }
        // The stored skill value is a double; it is cast to int before the modulo, so 73.0 becomes
        // 73 and then 23. A negative value keeps its sign, e.g. -3 stays -3 and matches no case.
        int s = (int) entity.getPersistentData().m_128459_("skill") % 50;

        // Elbaph Gear4 forms only run their own moves; the original dispatch is
        // always cancelled for them, allowed or not.
        if (entity instanceof LuffyWanoCountryEntity luffyG4 &&
                ElbaphGear4.form(luffyG4) != 0) {
            // A form that disallows this skill still cancels below, so the entity simply does
            // nothing that tick.
            if (ElbaphGear4.allowed(ElbaphGear4.form(luffyG4), s)) {
                Gear4Moves.tick(luffyG4, s);
            }
            ci.cancel();
            return;
        }

        // Gear2 toggle, followed by a gear sync.
        if (s == 25) {
            // Skill 25 is handled for every living entity, before the Gear5 check, so the toggle
            // works outside Gear5 too.
            SkillChangeGear2Procedure.execute(world, entity);
            // The sync runs after the toggle so the gear state reflects the change just made.
            StandaloneGears.sync(le);
            ci.cancel();
            return;
        }

        // Outside Gear5 every other skill is left to the original procedure.
        if (!StandaloneGears.five(le)) return;

        // Only the listed skill numbers cancel; any other number in Gear5 still runs the original
        // dispatch.
        switch (s) {
            case 22 -> {
                GomuGomuDawnRocketProcedure.execute(world, x, y, z, entity);
                ci.cancel();
            }
            case 24 -> {
                GearMoves.gatling(world, le);
                ci.cancel();
            }
            case 26 -> {
                GomuGomunoKaminariProcedure.execute(world, x, y, z, entity);
                ci.cancel();
            }
            case 27 -> {
                ReachedMyPeakProcedure.execute(world, x, y, z, entity);
                ci.cancel();
            }
            case 30 -> {
                GomuGomunoBajrangGunProcedure.execute(world, x, y, z, entity);
                ci.cancel();
            }
            case 38 -> {
                KrakenGatling.tick(le);
                ci.cancel();
            }
            default -> { /* other skills fall through to the original procedure */ }
        }
    }
}
