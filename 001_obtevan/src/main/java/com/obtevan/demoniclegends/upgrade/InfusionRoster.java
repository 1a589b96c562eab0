/*
 * Keeps StandaloneEffects.INFUSION on living entities whose registry id is in IDS. The living tick
 * hook skips native Kaido bodies and entities that are client-side or dead. It then checks the
 * entity type against CACHE and reapplies the effect when it is missing or running out.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.standalone.StandaloneEffects;
import com.obtevan.demoniclegends.update19857.KaidoRollback117;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Keeps the infusion effect on every listed entity type. */
@Mod.EventBusSubscriber(modid="demoniclegends")
public final class InfusionRoster
{
	public static final Set<String> IDS=Set.of("neronaimu:imu","minepiece:imu","minepiece:gol_d_roger","minepiece:kaidou",
		"minepiece:monkey_d_garp","minepiece:monkey_d_garp_2","minepiece:shanks_four_emperors",
		"minepiece:luffy_wano_country","minepiece:charlotte_linlin","minepiece:charlotte_linlin_wano_country",
		"minepiece:zoro_onigashima","minepiece:yamato","minepiece:kouzuki_oden","minepiece:sengoku",
		"minepiece:silvers_rayleigh","minepiece:silvers_rayleigh_old","minepiece:scopper_gaban",
		"minepiece:scopper_gaban_old","minepiece:edward_newgate","minepiece:edward_newgate_heyday",
		"demoniclegends:rocks_demonic","demoniclegends:rocks","demoniclegends:harald","demoniclegends:kaido_flaming",
		"demoniclegends:elbaph_luffy","demoniclegends:joyboy");
	/**
	 * Keyed by type identity, so each type's registry lookup runs once; both true and false
	 * results are kept.
	 */
	private static final Map<EntityType<?>,Boolean> CACHE=new IdentityHashMap<>();

	private InfusionRoster(){}

	public static boolean includes(String id)
	{
		return IDS.contains(id);
	}

	@SubscribeEvent
	public static void tick(LivingEvent.LivingTickEvent event)
	{
		if(KaidoRollback117.nativeKaido(event.getEntity()))
			return;
		LivingEntity living=event.getEntity();
		if(living.m_9236_().f_46443_||!living.m_6084_())
			return;
		// A type with no registry key counts as not listed.
		if(!CACHE.computeIfAbsent(living.m_6095_(),type->{var key=ForgeRegistries.ENTITY_TYPES.getKey(type);
			return key!=null&&includes(key.toString());}))
			return;
		var effect=StandaloneEffects.INFUSION.get();
		MobEffectInstance current=living.m_21124_(effect);
		// Reapplies when the effect is absent, or when a finite instance has under 60 ticks left.
		// The new instance has duration -1, amplifier 0 and the flags false, false, true.
		if(current==null||(!current.m_267577_()&&current.m_19557_()<60))
			living.m_7292_(new MobEffectInstance(effect,-1,0,false,false,true));
	}
}
