/*
 * Runs a three-swing sword combo for a player whose avatar is an ImuEntity. combo stores the start
 * game time in COMBOS and swings at once. The END-phase tick swings again 6 and 12 ticks later. It
 * drops the entry once the avatar is gone, the player dies, a Possession session starts, or more
 * than 12 ticks pass. stigma separately launches a ShadowSwordEntity locked onto a target.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.TemporaryWorldWeapons;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.ImuMod;
import com.obtevan.neronaimu.ShadowSwordEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.mcreator.minepiece.procedures.WeakAttackProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="demoniclegends")
public final class ImuPlayerCombat
{
	/**
	 * Weak keys let departed players be collected without an explicit remove.
	 */
	private static final Map<ServerPlayer,Long> COMBOS=new WeakHashMap<>();

	public static boolean combo(ServerPlayer player,ImuEntity imu)
	{
		// A negative index means no weapon is out, so weapon 6 is summoned before the first swing.
		if(imu.weaponIndex()<0)
		{
			TemporaryWorldWeapons.begin(player,6);
			imu.summonWeapon(6);
		}
		COMBOS.put(player,player.m_9236_().m_46467_());
		strike(player,imu,0);
		return true;
	}

	private static void strike(ServerPlayer player,ImuEntity imu,int swing)
	{
		WeakAttackProcedure.execute(player.m_9236_(),player);
		// Even swings play sword_to_right and odd ones sword_to_left, so the three swings go
		// right, left, right.
		FormSnapshot.set(imu,"COMBAT_CLIP",swing%2==0?"sword_to_right":"sword_to_left");
		FormSnapshot.set(imu,"CLIP_START",(int)player.m_9236_().m_46467_());
	}

	@SubscribeEvent
	public static void tick(TickEvent.PlayerTickEvent event)
	{
		if(event.phase!=TickEvent.Phase.END||!(event.player instanceof ServerPlayer player)||!COMBOS.containsKey(player))
			return;
		long elapsed=player.m_9236_().m_46467_()-COMBOS.get(player);
		if(!(FruitAbility.avatar(player) instanceof ImuEntity imu)||!player.m_6084_()||Possession.session(player)!=null||elapsed>12L)
		{
			COMBOS.remove(player);
			return;
		}
		// The swing number is elapsed/6, giving 1 at tick 6 and 2 at tick 12.
		if(elapsed==6L||elapsed==12L)
			strike(player,imu,(int)elapsed/6);
	}

	public static boolean stigma(ServerPlayer player,ImuEntity imu,LivingEntity target)
	{
		if(target==null||!target.m_6084_()||!imu.startShadowStigma())
			return false;
		ShadowSwordEntity projectile=ImuMod.SHADOW_SWORD.get().m_20615_(player.m_9236_());
		if(projectile==null)
			return false;
		projectile.m_5602_(player);
		projectile.m_146884_(ShadowSwordEntity.origin(player,1F));
		projectile.lockOn(target,45F*imu.damageScale());
		try
		{
			// Sets the Imu's private shadowFired flag by reflection; a lookup failure is rethrown
			// as IllegalStateException.
			var field=ImuEntity.class.getDeclaredField("shadowFired");
			field.setAccessible(true);
			field.setBoolean(imu,true);
		}
		catch(ReflectiveOperationException impossible)
		{
			throw new IllegalStateException(impossible);
		}
		return player.m_9236_().m_7967_(projectile);
	}
}
