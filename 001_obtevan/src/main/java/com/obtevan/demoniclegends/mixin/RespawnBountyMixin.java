/*
 * Replaces the iterable that WhenEntityDieProcedure.execute gets from ServerLevel.m_8583_ with a
 * list that omits the dying entity, matched by equal m_20148_ values. Every other entity the level
 * yields stays in the list in its original order, so the procedure's reward loop simply never sees
 * the dying entity.
 */
package com.obtevan.demoniclegends.mixin;

import java.util.ArrayList;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

// The death procedure walks every entity of the level for rewards; the dying
// entity itself is left out of that list.
@Mixin(targets = "net.mcreator.minepiece.procedures.WhenEntityDieProcedure", remap = false)
public abstract class RespawnBountyMixin {
    /**
     * The redirect handler receives the ServerLevel the call was made on, followed by all of
     * execute's own arguments. That is how it reaches the source entity being compared against.
     */
    @Redirect(method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/server/level/ServerLevel;m_8583_()Ljava/lang/Iterable;"),
            remap = false)
    private static Iterable<Entity> rewardAccounts(ServerLevel level, Event event, LevelAccessor world,
            double x, double y, double z, Entity source) {
        ArrayList<Entity> players = new ArrayList<>();
        // A null source keeps every entity. Otherwise any entity whose m_20148_ equals the
        // source's is dropped: with entities A, B and the source, the list becomes A, B.
        for (Entity player : level.m_8583_())
            if (source == null || !player.m_20148_().equals(source.m_20148_()))
                players.add(player);
        // A fresh list is built at each call, and the procedure then iterates this list.
        return players;
    }

}
