/*
 * Gives captain mobs a fixed set of buffs and delays fruit setup for crew mobs. defer only sets a
 * persistent flag on the mob. On a later server-side living tick, the handler clears that flag and
 * initializes the mob's fruit once, through CrewFruitCombat.
 */
package com.obtevan.demoniclegends.update19526;

import com.obtevan.demoniclegends.fruits.CrewFruitCombat;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CaptainFruit19526 {
    public static void defer(Mob crew, ItemStack fruit) {
        crew.getPersistentData().m_128379_("CaptainFruitPending19526", true);
    }

    public static void rocks(LivingEntity captain) {
        // Each effect is passed with its own fixed number to NpcTuning19526.exact: two vanilla
        // effects and both haki effects. noKing runs after all four.
        NpcTuning19526.exact(captain, MobEffects.f_19600_, 22);
        NpcTuning19526.exact(captain, MobEffects.f_19606_, 3);
        NpcTuning19526.exact(captain, MinepieceModMobEffects.ARMAMENT_HAKI.get(), 7);
        NpcTuning19526.exact(captain, MinepieceModMobEffects.OBSERVATION_HAKI.get(), 7);
        NpcTuning19526.noKing(captain);
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob crew) || crew.m_9236_().f_46443_) return;
        if (!crew.getPersistentData().m_128471_("CaptainFruitPending19526")) return;
        // The flag is removed before initialization, so initialize is attempted at most once per
        // defer. An empty fruit stack leaves the mob without initialization.
        crew.getPersistentData().m_128473_("CaptainFruitPending19526");
        ItemStack fruit = CrewFruitCombat.fruit(crew);
        if (!fruit.m_41619_()) CrewFruitCombat.initialize(crew, fruit);
    }
}
