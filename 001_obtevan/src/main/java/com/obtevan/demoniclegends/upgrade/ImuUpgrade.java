/*
 * Drives ImuEntity on the server each tick. After ImuCycle, it defers to sea weakness,
 * GuardianHalo, flight combat and a charging Omen culverin. It may also start a culverin on its
 * own, and otherwise plays action 5, the nova, which fires a ring of DemonicOrbEntity omens above
 * the body. It returns true when one of these branches handles the tick or the body is possessed
 * or frozen. It returns false on the client, when dead, or when no nova is running.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.FormSnapshot;
import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.GuardianHalo;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.culverin.OmenCulverin;
import com.obtevan.neronaimu.DemonicOrbEntity;
import com.obtevan.neronaimu.ImuEntity;
import com.obtevan.neronaimu.ImuMod;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

public final class ImuUpgrade
{
	/** Picks up front how many omens the nova fires. */
	public static void beginNova(boolean roar,ImuEntity imu)
	{
		if(!roar||imu.action()!=5)
			return;
		CompoundTag data=imu.getPersistentData();
		// nextInt(13) yields 0 to 12, so a nova fires 6 to 18 omens.
		data.m_128405_("NovaOmenLimit",6+imu.m_217043_().m_188503_(13));
		data.m_128405_("NovaOmenFired",0);
	}

	/** Nova omens report their stored original range instead of the blast power. */
	public static float damageRange(DemonicOrbEntity orb)
	{
		return orb.getPersistentData().m_128471_("NovaOmen")?orb.getPersistentData().m_128457_("OriginalDamageRange"):orb.blastPower();
	}

	public static double haloHeight(ImuEntity imu)
	{
		return Math.min(36F*imu.modelScale(),140F);
	}

	public static double haloRadius(ImuEntity imu)
	{
		// Example: modelScale 2 gives a radius of 28.8 and a height of 72, with caps of 96 and
		// 140.
		return Math.min(0.45D*32D*imu.modelScale(),96D);
	}

	public static boolean tick(ImuEntity imu)
	{
		// This check comes before the client test, so possessed or frozen bodies are claimed on
		// both sides.
		if(imu.getPersistentData().m_128471_("LegendsPossessionBody")||IcePrison.frozen(imu))
			return true;
		if(imu.m_9236_().f_46443_||!imu.m_6084_())
			return false;
		ImuCycle.tick(imu);
		if(SeaWeakness.blocked(imu))
		{
			FormSnapshot.set(imu,"ACTION",0);
			MinePieceBridge.clearAction(imu);
			return true;
		}
		if(GuardianHalo.prioritize(imu))
			return true;
		if(imu.avatar())
			FruitAbility.follow(imu);
		FlightUpgrade.combat(imu);
		if(OmenCulverin.charge(imu))
			return true;
		// An idle non-avatar Imu with a target more than 10 blocks away rolls 1 in 4 every 20
		// ticks, once the 240-tick cooldown set below has passed.
		if(!imu.avatar()&&imu.action()==0&&imu.f_19797_%20==0&&imu.m_5448_()!=null&&imu.m_20280_(imu.m_5448_())>100D
			&&imu.m_9236_().m_46467_()>=imu.getPersistentData().m_128454_("OmenCulverinReady")
			&&imu.m_217043_().m_188503_(4)==0&&OmenCulverin.start(imu))
		{
			imu.getPersistentData().m_128356_("OmenCulverinReady",imu.m_9236_().m_46467_()+240L);
			return true;
		}
		if(imu.action()!=5)
			return false;
		imu.m_21573_().m_26573_();
		int tick=Math.round(imu.actionTime(0F)*20F);
		CompoundTag data=imu.getPersistentData();
		// A new limit is rolled when none is stored, or early in a cast while the last nova's
		// count is spent, so each cast gets its own limit.
		if(!data.m_128441_("NovaOmenLimit")||tick<24&&data.m_128451_("NovaOmenFired")>=data.m_128451_("NovaOmenLimit"))
			beginNova(true,imu);
		int fired=data.m_128451_("NovaOmenFired"),limit=data.m_128451_("NovaOmenLimit");
		// One omen fires every 5 ticks from tick 24; with limit 6 they fire at 24, 29, 34, 39, 44
		// and 49.
		if(tick>=24+fired*5&&fired<limit)
		{
			LivingEntity target=imu.m_5448_();
			// Omens are spaced evenly round the circle and offset by renderAge, so the ring turns
			// between shots.
			double angle=Math.PI*2D*fired/limit+imu.renderAge(0F)*0.4D,radius=haloRadius(imu);
			DemonicOrbEntity orb=ImuMod.DEMONIC_ORB.get().m_20615_(imu.m_9236_());
			// With no orb the tick is still claimed and fired is unchanged, so the same omen is
			// tried on the next tick.
			if(orb==null)
				return true;
			orb.m_5602_(imu.avatarOwner()!=null?imu.avatarOwner():imu);
			orb.m_6034_(imu.m_20185_()+radius*Math.cos(angle),imu.m_20186_()+haloHeight(imu),imu.m_20189_()-radius*Math.sin(angle));
			orb.setOmen(Math.min(8F,2.8F*imu.modelScale()),25F*imu.damageScale(),imu.transformed()?28F:24F);
			orb.getPersistentData().m_128379_("NovaOmen",true);
			orb.getPersistentData().m_128350_("OriginalDamageRange",imu.transformed()?10F:8F);
			if(imu.avatarOwner() instanceof ServerPlayer owner)
				OmenHoming.bindPlayer(orb,owner,imu);
			else
				OmenHoming.bind(orb,target,imu.m_20154_());
			imu.m_9236_().m_7967_(orb);
			data.m_128405_("ImuNovaProjectiles",data.m_128451_("ImuNovaProjectiles")+1);
			data.m_128405_("NovaOmenFired",++fired);
		}
		// Ends the action 13 ticks after the last omen's slot, for example at tick 62 for limit 6.
		if(tick>=32+limit*5)
		{
			FormSnapshot.set(imu,"ACTION",0);
			MinePieceBridge.clearAction(imu);
		}
		return true;
	}
}
