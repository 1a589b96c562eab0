package com.obtevan.demoniclegends.upgrade;

import com.obtevan.neronaimu.ImuEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/** Tags Imu's Roger skill casts and the entities they hit. */
public final class ImuRogerDamage
{
	private ImuRogerDamage(){}

	/**
	 * Only these four skill ids count as Roger casts.
	 */
	public static boolean roger(int skill)
	{
		return skill==1656||skill==1657||skill==1660||skill==1665;
	}

	/** Counts a new cast and remembers its skill for Imu on the server. */
	public static void start(Entity executor,double skillDouble)
	{
		if(!(executor instanceof ImuEntity)||executor.m_9236_().f_46443_||!roger((int)skillDouble))
			return;
		CompoundTag data=executor.getPersistentData();
		// A missing serial reads as 0, so the first cast gets 1. Each later cast adds one more.
		data.m_128356_("ImuRogerCastSerial157",data.m_128454_("ImuRogerCastSerial157")+1L);
		data.m_128405_("ImuRogerSkill157",(int)skillDouble);
	}

	/** Marks the hit entity with the running skill and cast serial. */
	public static void ammo(Entity executor,Entity impacted)
	{
		if(!(executor instanceof ImuEntity)||impacted==null||executor.m_9236_().f_46443_)
			return;
		// The running skill comes from the shared "skill" tag, not from ImuRogerSkill157.
		int skill=(int)executor.getPersistentData().m_128459_("skill");
		if(!roger(skill))
			return;
		impacted.getPersistentData().m_128405_("ImuDamageCastAction",skill);
		// Every hit from the same cast is stamped with the same serial.
		impacted.getPersistentData().m_128356_("ImuDamageCastStart",executor.getPersistentData().m_128454_("ImuRogerCastSerial157"));
	}
}
