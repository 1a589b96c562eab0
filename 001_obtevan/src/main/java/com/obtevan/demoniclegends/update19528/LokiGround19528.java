/*
 * At the END phase of each server player's tick, keeps a Loki-style player whose rig is not a
 * dragon on the ground. It passes false to m_20242_, clears the f_35935_ ability flag and removes
 * the fly_effect MobEffect when it exists. Players who are escaping per LokiWater19527, or for
 * whom m_7500_ or m_5833_ is true, are left alone.
 */
package com.obtevan.demoniclegends.update19528;

import com.obtevan.demoniclegends.LegendEntity;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.update19527.LokiWater19527;
import com.obtevan.demoniclegends.upgrade.LokiStyle;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class LokiGround19528 {
    /**
     * LOWEST priority runs this after other player tick handlers, so their flight changes in the
     * same tick are undone.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer paw))
            return;
        if (!LokiStyle.active(paw) || LokiWater19527.escaping(paw)
                || paw.m_7500_() || paw.m_5833_())
            return;
        LegendEntity rig = LokiStyle.rig(paw);
        if (rig == null || rig.dragon()) return;
        paw.m_20242_(false);
        // m_6885_ is called only on the tick the flag is actually cleared, not on every tick.
        if (paw.m_150110_().f_35935_) {
            paw.m_150110_().f_35935_ = false;
            paw.m_6885_();
        }
        MobEffect flight = MinePieceBridge.effect("fly_effect");
        if (flight != null) paw.m_21195_(flight);
    }
}
