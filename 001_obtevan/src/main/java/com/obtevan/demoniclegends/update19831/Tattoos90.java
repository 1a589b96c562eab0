/*
 * Tracks each living entity's covenant tier, 0 to 3, on the server and sends it to clients as a
 * Network89.State built with 4. tick pushes changes to trackers every 10 ticks, and track gives a
 * newly tracking player the current tier.
 */
package com.obtevan.demoniclegends.update19831;

import com.obtevan.demoniclegends.update19830.Network89;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Tattoos90 {
    /**
     * Holds the last tier sent per entity, with weak keys. Entities are added only at their first
     * nonzero tier, so a later drop back to 0 is still sent.
     */
    private static final Map<LivingEntity, Integer> SENT = new WeakHashMap<>();

    private static int stored(CompoundTag tag) {
        return Math.max(tag.m_128451_("LegendsCovenantRank"), Math.max(tag.m_128451_("ImuCovenantLevel"), tag.m_128451_("voidcentury_covenant")));
    }

    public static int tier(LivingEntity e) {
        CompoundTag d = e.getPersistentData();
        // Takes the highest value from the top-level data and its PlayerPersisted compound, then
        // clamps it: 5 gives 3, -2 gives 0.
        return Math.max(0, Math.min(3, Math.max(stored(d), stored(d.m_128469_("PlayerPersisted")))));
    }

    private static Network89.State state(LivingEntity e) {
        return new Network89.State(4, e.m_20148_(), tier(e), 0, "");
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity e = event.getEntity();
        if (e.m_9236_().f_46443_ || e.f_19797_ % 10 != 0) return;
        int tier = tier(e);
        if (tier == 0 && !SENT.containsKey(e)) return;
        Integer before = SENT.put(e, tier);
        if (before == null || before != tier) Network89.tracking(e, state(e));
    }

    @SubscribeEvent
    public static void track(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getTarget() instanceof LivingEntity target) || tier(target) <= 0) return;
        Network89.to(player, state(target));
    }

    private Tattoos90() {
    }
}
