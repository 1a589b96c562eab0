/*
 * Forge event handlers that tie thorn combat to player actions and lifecycles. A server player's
 * attack on an enemy living entity is passed to ThornTargets.command. Deaths of thorn users clear
 * their summons, and player clones carry selected persistent-data keys across.
 */
package com.obtevan.demoniclegends.thorns;

import com.obtevan.demoniclegends.nightmares.NightmareOwners;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends") public final class ThornHooks {
    @SubscribeEvent public static void attack(AttackEntityEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getTarget() instanceof LivingEntity target
                && ThornTargets.enemy(player, target)) ThornTargets.command(player, target);
    }
    /**
     * Runs at LOWEST priority, after other handlers. Only entities for which ThornCombat.sommers
     * holds, or that carry ThornHasSummons, are processed. The death is reported to
     * NightmareOwners, whose dead and generation values ThornEffect checks each tick.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void death(LivingDeathEvent event) {
        LivingEntity dead = event.getEntity();
        if (!(dead.m_9236_() instanceof ServerLevel level) || (!ThornCombat.sommers(dead) && !dead.getPersistentData().m_128471_("ThornHasSummons"))) return;
        NightmareOwners.get(level).died(dead.m_20148_());
        // Every level the server holds is searched, with a 192-block box around the dead entity's
        // position, for GunSnake entities owned by it.
        for (ServerLevel other : level.m_7654_().m_129785_())
            for (GunSnake s : other.m_6443_(GunSnake.class, dead.m_20191_().m_82400_(192D), x -> dead.m_20148_().equals(x.ownerId()))) s.m_146870_();
    }
    @SubscribeEvent public static void clone(PlayerEvent.Clone event) {
        CompoundTag from = event.getOriginal().getPersistentData(), to = event.getEntity().getPersistentData();
        // Matches cooldown and flag keys by prefix or exact name, and copies each value so the old
        // and new entities share no tag object.
        for (String k : from.m_128431_()) if (k.startsWith("LegendsFruitReady3_") || k.startsWith("LegendsFruitReady4_") || k.equals("RainGodReadyAt") || k.equals("ThornSnakesReadyAt") || k.equals("LegendsHasNightmares") || k.equals("ThornHasSummons"))
            to.m_128365_(k, from.m_128423_(k).m_6426_());
    }
}
