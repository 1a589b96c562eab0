package com.obtevan.demoniclegends.gear5;

import net.minecraft.nbt.CompoundTag;

/** Tracks when a Gear 5 barrage is armed and when the next one is due. */
public final class Gear5BarrageSchedule {
  public static final int ENTRY_DELAY=20*5; private static final String ACTIVE="Gear5BarrageArmed156", DUE="Gear5BarrageDue156", SEEN="Gear5BarrageSeen156";
  private Gear5BarrageSchedule(){}
  /** Arms the schedule on entering mode 5, or again when the tick counter moved backwards. */
  public static void observe(CompoundTag data,int mode,long tick){
    if(mode!=5){data.m_128379_(ACTIVE,false);return;}
    if(!data.m_128471_(ACTIVE)||tick<data.m_128454_(SEEN)){data.m_128379_(ACTIVE,true);data.m_128356_(DUE,tick+ENTRY_DELAY);}
    data.m_128356_(SEEN,tick);
  }
  public static boolean due(CompoundTag data,long tick){return data.m_128471_(ACTIVE)&&tick>=data.m_128454_(DUE);}
  /**
   * The next barrage waits for the longer of the entry delay and the sequence length, e.g. a
   * 140-tick sequence at tick 1000 is due at 1140.
   */
  public static void started(CompoundTag data,long tick,int sequenceTicks){data.m_128356_(DUE,tick+Math.max(ENTRY_DELAY,sequenceTicks));}
}
