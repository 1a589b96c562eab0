/*
 * Hooks the entity-death procedure for a non-avatar LegendEntity with the LOKI profile, on the
 * side where m_5776_ is false. LokiEconomy.prepare runs first. Then, for a LivingDeathEvent, the
 * code works out the responsible player, following an OWNER_UUID link when the killer is not a
 * player. That player is passed to legend.m_6710_ unless LokiRelations.crewAlly says they are
 * allies. Nothing here cancels, so the original death procedure always runs afterwards.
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

@Mixin(targets = "net.mcreator.minepiece.procedures.WhenEntityDieProcedure",
        remap = false, priority = 1900)
public abstract class LokiDeathRewardMixin {

    @Inject( method = "execute(Lnet/minecraftforge/eventbus/api/Event;Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V", at = @At("HEAD"), remap = false )
    private static void newera$credit(Event event, LevelAccessor level,
            double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (!(entity instanceof LegendEntity legend)
                || legend.profile() != Profile.LOKI || legend.avatar()
                || level.m_5776_()) return;

        // prepare runs before the event type is checked, so it happens for any event passed in,
        // not only a LivingDeathEvent.
        LokiEconomy.prepare(legend);
        if (!(event instanceof LivingDeathEvent death)) return;

        // The entity from m_7639_ may be null. A null source sets no target, because it fails the
        // final ServerPlayer check.
        Entity source = death.getSource().m_7639_();
        // A non-player source is looked up through its OWNER_UUID tag, but only when the level is
        // a ServerLevel, which the lookup procedure requires.
        if (!(source instanceof ServerPlayer) && source != null
                && level instanceof ServerLevel serverLevel) {
            String owner = source.getPersistentData().m_128461_("OWNER_UUID");

            // An empty OWNER_UUID leaves the source as it was, so a non-player killer with no
            // owner then fails the player check below.
            if (!owner.isEmpty())
                source = GetEntityByUUIDProcedure.execute(serverLevel, owner);
        }

        // After the lookup, only a ServerPlayer who is not a crew ally is passed to m_6710_. A
        // lookup that returns a non-player or null does nothing.
        if (source instanceof ServerPlayer player
                && !LokiRelations.crewAlly(legend, player))
            legend.m_6710_(player);
    }
}
