/*
 * Drives a timed talon melee for Mars-kind elder mobs on the server while MarsController is not
 * active. Its state lives in two persistent-data ticks: MarsTalonStart19831 marks an attack in
 * progress, and MarsTalonReady19831 holds the earliest next start. A start plays the talon
 * animation, one hit lands five ticks in, and the animation resets to "empty" at twelve ticks or
 * when the target is lost.
 */
package com.obtevan.demoniclegends.update19831;

import com.obtevan.demoniclegends.elders.ElderForm;
import com.obtevan.demoniclegends.elders.MarsController;
import com.obtevan.demoniclegends.update19526.CombatHits19526;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class BirdMelee90 {

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob) ||
                !(mob instanceof ElderForm form) || form.elderKind() != ElderForm.Kind.MARS ||
                mob.m_9236_().f_46443_ || mob.m_21525_() || !mob.m_6084_() ||
                MarsController.active(mob)) return;
        LivingEntity target = mob.m_5448_();
        // Losing the target, or the target turning allied, cancels a swing in progress so that it
        // cannot resume later.
        if (target == null || !target.m_6084_() || Allies90.ally(mob, target)) {
            if (mob.getPersistentData().m_128441_("MarsTalonStart19831")) {
                mob.getPersistentData().m_128473_("MarsTalonStart19831");
                form.elderAnimation("empty");
            }
            return;
        }
        CompoundTag data = mob.getPersistentData();
        long now = mob.m_9236_().m_46467_();
        if (!data.m_128441_("MarsTalonStart19831")) {
            if (now >= data.m_128454_("MarsTalonReady19831") &&
                    mob.m_20280_(target) < 1024.0D) {
                data.m_128356_("MarsTalonStart19831", now);
                // Example: a start at tick 100 hits at 105, ends at 112 and cannot start again
                // before 165.
                data.m_128356_("MarsTalonReady19831", now + 65L);
                form.elderAnimation("dl_marco_talon");
            }
            return;
        }
        int elapsed = (int) (now - data.m_128454_("MarsTalonStart19831"));
        // The hit lands only on the exact fifth tick, and only if m_20280_ against the target is
        // still under 1024.
        if (elapsed == 5 && mob.m_20280_(target) < 1024.0D)
            CombatHits19526.hit(mob, mob, target, 28.0F);
        if (elapsed >= 12) {
            data.m_128473_("MarsTalonStart19831");
            form.elderAnimation("empty");
        }
    }

    private BirdMelee90() {}
}
