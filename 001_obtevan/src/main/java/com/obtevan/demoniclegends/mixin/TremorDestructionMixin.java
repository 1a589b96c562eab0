/*
 * In the execute method of each of the four listed technique procedures, the call to
 * BlockDestroyAllDirectionProcedure.execute is swapped for TremorTerrain.fracture, with the same
 * level, position and causer.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.expansion.TremorTerrain;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Replaces the block destruction of these techniques with tremor terrain fracturing. */
@Mixin(targets={
    "net.mcreator.minepiece.procedures.GekishinProcedure",
    "net.mcreator.minepiece.procedures.KabutowariProcedure",
    "net.mcreator.minepiece.procedures.TenchiMeidoProcedure",
    "net.mcreator.minepiece.procedures.KaishinProcedure"
}, remap=false)
public abstract class TremorDestructionMixin {
    @Redirect(method="execute", remap=false,
        at=@At(value="INVOKE",
            target="Lnet/mcreator/minepiece/procedures/BlockDestroyAllDirectionProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V"))
    private static void newera$tremorBlocks(LevelAccessor level, double x, double y, double z,
            Entity causer){
        // The redirected call is not made at all, so these techniques change blocks only through
        // fracture. Every matching call site in execute is redirected, not just the first.
        TremorTerrain.fracture(level, x, y, z, causer);
    }
}
