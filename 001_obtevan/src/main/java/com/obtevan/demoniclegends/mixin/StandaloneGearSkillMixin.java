/*
 * Takes over the native Gomu Gomu skill procedure for server-side living entities other than
 * Joyboy. Checks run in a fixed order. A running Gear5, expansion or giant-slam move swallows the
 * call. A gear-4 controller form blocks it. Elbaph forms run only their allowed moves, and slot 25
 * changes gear. In gear 5 some slots are remapped to this mod's procedures. Any path that returns
 * without cancelling lets the native skill run.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.combat19538.Gear5Player19538;
import com.obtevan.demoniclegends.expansion.ExpansionCombat;
import com.obtevan.demoniclegends.gear4.ElbaphGear4;
import com.obtevan.demoniclegends.gear4.Gear4Moves;
import com.obtevan.demoniclegends.gear419529.Gear4Controller19529;
import com.obtevan.demoniclegends.gear5.GiantSlam;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.gear5.procedures.GomuGomunoBajrangGunProcedure;
import com.obtevan.demoniclegends.gear5.procedures.GomuGomunoKaminariProcedure;
import com.obtevan.demoniclegends.gear5.procedures.SkillChangeGear2Procedure;
import com.obtevan.demoniclegends.joyboy.JoyboyEntity;
import com.obtevan.demoniclegends.kraken.KrakenGatling;

import net.mcreator.minepiece.entity.LuffyWanoCountryEntity;
import net.mcreator.minepiece.procedures.GearThirdGatlingProcedure;
import net.mcreator.minepiece.procedures.GomuGomuRocketProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.SkillGomuGomuProcedure", remap = false, priority = 1900)
public abstract class StandaloneGearSkillMixin {
    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void skill(LevelAccessor level, double px, double py, double pz, Entity source, CallbackInfo info) {
        // m_5776_ is the level's client-side check, so client calls, non-living sources and Joyboy
        // all keep the native skill.
        if (level.m_5776_() || !(source instanceof LivingEntity entity) || source instanceof JoyboyEntity)
            return;
        if (Gear5Player19538.running(source) || ExpansionCombat.running(source)) { info.cancel(); return; }
        if (GiantSlam.running(source)) { info.cancel(); return; }

        // A server player in a gear-4 controller form above zero gets neither the native skill nor
        // the remaps below.
        if (source instanceof ServerPlayer && Gear4Controller19529.form(source) > 0) { info.cancel(); return; }
        // The stored skill number is read as a double and truncated before the modulo. For
        // example, 75.0 gives slot 25 and 124.0 gives slot 24.
        int s = (int) source.getPersistentData().m_128459_("skill") % 50;
        // An Elbaph gear-4 form only runs the skills it allows and blocks the rest.
        if (source instanceof LuffyWanoCountryEntity elbaph && ElbaphGear4.form(elbaph) != 0) {
            if (ElbaphGear4.allowed(ElbaphGear4.form(elbaph), s)) Gear4Moves.tick(elbaph, s);
            // The call is cancelled even for a slot the form does not allow, so an Elbaph form
            // never falls back to the native skill.
            info.cancel();
            return;
        }

        // Slot 25 changes gear, unless the player is handled by the gear-4 controller.
        if (s == 25 && source instanceof Player player && Gear4Controller19529.fruit(player)) return;
        // Every other entity changes gear on slot 25, then syncs its standalone gear state.
        if (s == 25) { SkillChangeGear2Procedure.execute(level, source); StandaloneGears.sync(entity); info.cancel(); return; }
        // Outside gear 5, every remaining slot runs natively.
        if (!StandaloneGears.five(entity)) return;
        // Players keep the native slots 21 and 22, so the slot-22 rocket below applies only to
        // non-players.
        if (source instanceof Player && (s == 21 || s == 22)) return;

        // Gear 5 skill slots; unlisted slots fall through to the native procedure.
        switch (s) {
            case 22 -> GomuGomuRocketProcedure.execute(level, px, py, pz, source);
            case 24 -> GearThirdGatlingProcedure.execute(level, entity);
            case 26 -> GomuGomunoKaminariProcedure.execute(level, px, py, pz, source);
            // Slot 27 does nothing but still reaches the cancel, which suppresses the native move
            // while in gear 5.
            case 27 -> {}
            case 30 -> GomuGomunoBajrangGunProcedure.execute(level, px, py, pz, source);
            case 38 -> KrakenGatling.tick(entity);
            default -> { return; }
        }
        info.cancel();
    }
}
