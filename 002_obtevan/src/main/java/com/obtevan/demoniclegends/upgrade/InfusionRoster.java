package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.standalone.StandaloneEffects;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

// Keeps an infinite infusion effect on the listed entity types; per-type lookups are cached.
@Mod.EventBusSubscriber(modid = "demoniclegends") public final class InfusionRoster{public static final Set<String> IDS=Set.of("neronaimu:imu","minepiece:imu","minepiece:gol_d_roger","minepiece:kaidou","minepiece:monkey_d_garp","minepiece:monkey_d_garp_2","minepiece:shanks_four_emperors","minepiece:luffy_wano_country","minepiece:charlotte_linlin","minepiece:charlotte_linlin_wano_country","minepiece:zoro_onigashima","minepiece:yamato","minepiece:kouzuki_oden","minepiece:sengoku","minepiece:silvers_rayleigh","minepiece:silvers_rayleigh_old","minepiece:scopper_gaban","minepiece:scopper_gaban_old","minepiece:edward_newgate","minepiece:edward_newgate_heyday","demoniclegends:rocks_demonic","demoniclegends:harald","demoniclegends:kaido_flaming","demoniclegends:elbaph_luffy","demoniclegends:joyboy");private static final Map<EntityType<?>,Boolean>CACHE=new IdentityHashMap<>();public static boolean includes(String id){return IDS.contains(id);}@SubscribeEvent public static void tick(LivingEvent.LivingTickEvent e){LivingEntity l=e.getEntity();if(l.m_9236_().f_46443_||!l.m_6084_())return;if(!CACHE.computeIfAbsent(l.m_6095_(),t->{ResourceLocation id=ForgeRegistries.ENTITY_TYPES.getKey(t);return id!=null&&includes(id.toString());}))return;MobEffect infusion=StandaloneEffects.INFUSION.get();MobEffectInstance i=l.m_21124_(infusion);if(i==null||(!i.m_267577_()&&i.m_19557_()<60))l.m_7292_(new MobEffectInstance(infusion,-1,0,false,false,true));}private InfusionRoster(){}}
