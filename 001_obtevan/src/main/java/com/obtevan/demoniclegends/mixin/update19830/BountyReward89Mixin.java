/*
 * Scales the bounty reward computed in the entity-death procedure by a level-dependent multiplier
 * from Rules89. A ModifyVariable handler intercepts reads of local slot 21 within a bounded
 * stretch of execute and returns the value times the multiplier.
 */
package com.obtevan.demoniclegends.mixin.update19830;

import com.obtevan.demoniclegends.update19830.Rules89;

import net.mcreator.minepiece.procedures.WhenEntityDieProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Slice;

@Mixin(value = WhenEntityDieProcedure.class, remap = false, priority = 2400)
public abstract class BountyReward89Mixin {
    /**
     * The slice starts at the first read of PlayerBounty and ends at the ninth Math.min call
     * (ordinal 8), and require and expect both ask for two matching loads. For example, a loaded
     * value of 100 with a multiplier of 1.5 comes back as 150.
     */
    @ModifyVariable(
        method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
        at = @At("LOAD"),
        index = 21,
        require = 2,
        expect = 2,
        remap = false,
        slice = @Slice(
            from = @At(value = "FIELD", target = "Lnet/mcreator/minepiece/network/MinepieceModVariables$PlayerVariables;PlayerBounty:D", ordinal = 0),
            to = @At(value = "INVOKE", target = "Ljava/lang/Math;min(DD)D", ordinal = 8)
        )
    )
    private static double reward(double before, Event event, LevelAccessor level, double x, double y, double z, Entity source) {
        return before * Rules89.multiplier(level);
    }
}
