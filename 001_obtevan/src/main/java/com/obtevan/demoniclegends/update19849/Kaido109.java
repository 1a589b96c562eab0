/*
 * Keeps a synced phase value on native Kaido entities: it reads 3 while a flame state is active
 * and -1 otherwise. The server-side tick handler recomputes the wanted value each living tick and
 * writes it only when it differs. phase and hidden read that value back for any entity, and they
 * give 3 only when the entity is native and the stored value is 3.
 */
package com.obtevan.demoniclegends.update19849;

import com.obtevan.demoniclegends.update19857.KaidoRollback117;
import com.obtevan.demoniclegends.update19867.Kaido127;

import net.mcreator.minepiece.entity.KaidouEntity;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Kaido109 {
  /**
   * Registered against KaidouEntity, so define must add it with its -1 default before phase or
   * sync read it.
   */
  public static final EntityDataAccessor<Integer> PHASE = SynchedEntityData
      .m_135353_(KaidouEntity.class, EntityDataSerializers.f_135028_);

  public static void define(KaidouEntity entity) {
    entity.m_20088_().m_135372_(PHASE, -1);
  }

  public static int phase(Entity entity) {
    return KaidoRollback117.nativeKaido(entity)
        && entity.m_20088_().m_135370_(PHASE) == 3 ? 3 : -1;
  }

  public static float scale(Entity entity, float base) {
    return base;
  }

  public static boolean hidden(Entity entity) {
    return phase(entity) == 3;
  }

  public static String suffix(Entity entity) {
    return null;
  }

  public static void sync(Entity entity) {
    // Client-side copies and non-native entities are left alone; clients receive the value through
    // the synced data instead.
    if (!(entity instanceof KaidouEntity kaido) || !KaidoRollback117.nativeKaido(kaido)
        || kaido.m_9236_().f_46443_) {
      return;
    }

    int desired = Kaido127.owned(kaido)
        && kaido.getPersistentData().m_128403_("KaidoFlame19831") ? 3 : -1;
    // Writing only on a mismatch keeps the synced value from being marked changed on every tick.
    if (kaido.m_20088_().m_135370_(PHASE) != desired) {
      kaido.m_20088_().m_135381_(PHASE, desired);
    }
  }

  @SubscribeEvent(priority = EventPriority.LOWEST)
  public static void tick(LivingEvent.LivingTickEvent event) {
    sync(event.getEntity());
  }

  @SubscribeEvent
  public static void size(EntityEvent.Size event) {
  }

  private Kaido109() {
  }
}
