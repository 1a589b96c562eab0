/*
 * Runs SelectMarshallDTeachProcedure while keeping a devil fruit the player already held. The
 * previous fruit stack is captured first. If FruitCatalog recognises it, it is written back after
 * the procedure, synced, and the devil fruit user effect is reapplied to a server player.
 */
package com.obtevan.demoniclegends.update19546;

import com.obtevan.demoniclegends.fruits.FruitCatalog;
import com.obtevan.demoniclegends.hak19525.procedures.SelectMarshallDTeachProcedure;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public final class BlackbeardSelection19546 {
    private BlackbeardSelection19546() { }

    public static void execute(net.minecraft.world.level.LevelAccessor world, Entity entity) {
        MinepieceModVariables.PlayerVariables vars = entity.getCapability(
                        MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .orElse(null);
        // Without the capability the snapshot is the empty stack, and nothing is restored.
        ItemStack previous = vars == null ? ItemStack.f_41583_ : vars.PlayerDevilFruit.m_41777_();
        SelectMarshallDTeachProcedure.execute(world, entity);
        if (vars != null && FruitCatalog.fruit(previous)) {
            vars.PlayerDevilFruit = previous;
            vars.syncPlayerVariables(entity);
            // Gives a duration of Integer.MAX_VALUE at amplifier 0, with the ambient and particle
            // flags off.
            if (entity instanceof ServerPlayer player)
                player.m_7292_(new MobEffectInstance(MinepieceModMobEffects.DEVIL_FRUIT_USER.get(), Integer.MAX_VALUE, 0, false, false));
        }
    }
}
