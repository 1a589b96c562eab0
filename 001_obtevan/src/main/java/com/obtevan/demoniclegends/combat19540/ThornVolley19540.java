/*
 * Caps damage from thorn needles and mode-0 thorn effects. It passes each hit through one shared
 * ThornAllowance19540, keyed by volley and victim. The volley comes from the thorn's
 * ThornVolley19540 tag, or otherwise from the attacker's snake volley, which lasts 80 ticks. The
 * shared state is emptied when the server stops.
 */
package com.obtevan.demoniclegends.combat19540;

import com.obtevan.demoniclegends.thorns.ThornEffect;
import com.obtevan.demoniclegends.thorns.ThornNeedle;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class ThornVolley19540 {
    /**
     * One instance is shared by every damage event in the process, so stop clears it.
     */
    private static final ThornAllowance19540 ALLOWANCE = new ThornAllowance19540();

    public static UUID snakeVolley(LivingEntity attacker) {
        // Without an attacker, each call returns a fresh UUID, so no hits share a volley.
        if (attacker == null) return UUID.randomUUID();
        CompoundTag data = attacker.getPersistentData();
        long now = attacker.m_9236_().m_46467_();
        // A new id starts when none exists or the old one has run out. All snake hits within those
        // 80 ticks then share one 70-point cap per victim.
        if (!data.m_128403_("SnakeVolley19540")
            || now >= data.m_128454_("SnakeVolleyUntil19540")) {
            data.m_128362_("SnakeVolley19540", UUID.randomUUID());
            data.m_128356_("SnakeVolleyUntil19540", now + 80L);
        }
        return data.m_128342_("SnakeVolley19540");
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        if (event.isCanceled() || event.getEntity().m_9236_().f_46443_) return;
        Entity thorn = event.getSource().m_7640_();
        if (thorn == null) return;
        boolean needle = thorn instanceof ThornNeedle;
        boolean snake = thorn instanceof ThornEffect effect && effect.mode() == 0;
        if (!needle && !snake) return;
        CompoundTag data = thorn.getPersistentData();
        UUID volley = data.m_128403_("ThornVolley19540") ? data.m_128342_("ThornVolley19540") : null;
        // A thorn with no tag and no living attacker keeps a null volley, and take then returns 0.
        if (volley == null && event.getSource().m_7639_() instanceof LivingEntity attacker) {
            volley = snakeVolley(attacker);
        }
        // Thorns flagged CrewFruitHalf19537 get half the cap, 35.
        float allowance = data.m_128471_("CrewFruitHalf19537")
            ? ThornAllowance19540.LIMIT / 2f : ThornAllowance19540.LIMIT;
        // Runs at LOWEST priority, so the cap applies to the amount after other handlers have
        // changed it.
        event.setAmount(ALLOWANCE.take(volley, event.getEntity().m_20148_(),
            event.getEntity().m_9236_().m_46467_(), event.getAmount(), allowance));
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        ALLOWANCE.clear();
    }

    private ThornVolley19540() {}
}
