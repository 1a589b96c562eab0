package com.obtevan.demoniclegends.update19871;

import com.obtevan.demoniclegends.gear5.GumGumBarrages;
import com.obtevan.demoniclegends.gear5.StandaloneGears;
import com.obtevan.demoniclegends.update19867.FormPolicy127;
import com.obtevan.demoniclegends.update19867.Nika127;
import com.obtevan.demoniclegends.update19870.NikaAccess130;
import com.obtevan.demoniclegends.update19870.NikaNpc130;
import com.obtevan.demoniclegends.upgrade.ElbaphLuffyEntity;
import com.obtevan.neronaimu.ImuEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Watches server-side damage and starts a final phase in place of a hit that meets FormPolicy127's
 * entry threshold. crossing gives that check the health left after the hit, floored at 0.0001. hit
 * then takes the first case that matches, in order: a transformed non-avatar Imu, an Elbaph Luffy
 * NPC not yet used or busy, or a player who has the fruit, gear five and Nika access. The damage
 * is zeroed only when a phase begins.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class PhaseEntry131 {
    /**
     * A zero, negative, NaN or infinite amount never crosses. The 0.0001 floor means a lethal hit
     * still passes a positive health to the policy.
     */
    public static boolean crossing(float health, float maxHealth, float amount) {
        return amount > 0.0F && Float.isFinite(amount)
                && FormPolicy127.enter(
                        health > 0.0F, true, false,
                        Math.max(0.0001F, health - amount), maxHealth);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void hit(LivingDamageEvent event) {
        LivingEntity player = event.getEntity();
        if (event.isCanceled() || player.m_9236_().f_46443_
                || !crossing(player.m_21223_(), player.m_21233_(),
                        event.getAmount())) {
            return;
        }
        // The branches are exclusive and checked in order. The data flags in each branch keep a
        // phase from being entered again.
        boolean claimed = false;
        CompoundTag data = player.getPersistentData();
        if (player instanceof ImuEntity imu
                && imu.transformed() && !imu.avatar()
                && !data.m_128471_("ImuSovereign127")) {
            ImuFinal131.begin(imu);
            claimed = true;
        } else if (player instanceof ElbaphLuffyEntity luffy
                && !data.m_128471_("NikaUsed130")
                && !data.m_128471_("NikaActive127")
                && !data.m_128471_("LegendsPossessionBody")
                && !data.m_128471_("NewEraRenderProxy19858")) {
            NikaNpc130.begin(luffy);
            claimed = true;
        } else if (player instanceof ServerPlayer user
                && !data.m_128471_("NikaActive127")
                && GumGumBarrages.fruit(user)
                && StandaloneGears.five(user)
                && NikaAccess130.eligible(user)) {
            Nika127.begin(user);
            claimed = true;
        }
        // A claimed hit does no damage at all; any other hit passes through unchanged.
        if (claimed) {
            event.setAmount(0.0F);
        }
    }

    private PhaseEntry131() {}
}
