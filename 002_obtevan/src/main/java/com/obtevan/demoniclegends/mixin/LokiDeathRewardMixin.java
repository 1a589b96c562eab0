/*
 * Runs at the head of the target death procedure for a non-avatar LegendEntity whose profile is
 * LOKI. It first lets LokiEconomy prepare the body. Then, for a LivingDeathEvent, it works out
 * which player to blame and makes that player the body's target unless LokiRelations counts them
 * as a crew ally. Nothing here cancels the procedure, so the original death handling always
 * continues afterwards.
 */
package com.obtevan.demoniclegends.mixin;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.Profile;
import com.obtevan.demoniclegends.upgrade.LokiEconomy;
import com.obtevan.demoniclegends.upgrade.LokiRelations;

import net.mcreator.minepiece.procedures.GetEntityByUUIDProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.Event;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.mcreator.minepiece.procedures.WhenEntityDieProcedure", remap = false, priority = 1900)
public abstract class LokiDeathRewardMixin {

    @Inject(
        method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
        at = @At("HEAD"),
        remap = false
    )
    private static void credit(Event event, LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo callback) {

        // Any other entity, an avatar, or a call where world.m_5776_() is true leaves the
        // procedure alone.
        if (!(entity instanceof LegendEntity body)
                || body.profile() != Profile.LOKI || body.avatar() || world.m_5776_())
            return;
        // prepare runs before the event-type check, so it happens for every qualifying death even
        // when the event is not a LivingDeathEvent.
        LokiEconomy.prepare(body);

        if (!(event instanceof LivingDeathEvent))
            return;
        // The source's m_7639_ result may be null or a non-player.
        Entity killer = ((LivingDeathEvent) (Object) event).getSource().m_7639_();
        if (!(killer instanceof ServerPlayer)) {
            if (killer != null && world instanceof ServerLevel server) {
                // A non-player killer with a non-empty OWNER_UUID tag is swapped for the entity
                // with that UUID, so a kill by an owned entity is traced back to its owner; an
                // empty tag keeps the original killer.
                String owner = killer.getPersistentData().m_128461_("OWNER_UUID");
                if (!owner.isEmpty())
                    killer = GetEntityByUUIDProcedure.execute(server, owner);
            }
        }
        // If the owner lookup fails or finds a non-player, nobody is targeted.
        if (killer instanceof ServerPlayer attacker
                && !LokiRelations.crewAlly(body, attacker))
            body.m_6710_(attacker);
    }
}
