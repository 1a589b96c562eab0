/*
 * Keeps grab state for living entities in their persistent data. hold stores the grabbing
 * construct's id, its owner, an expiry 110 ticks ahead and the prior value of the flag it then
 * sets; move only steers entities tagged by that same construct. release restores that flag,
 * strips the grab keys and starts a 100-tick grace during which the tick handler keeps zeroing
 * f_19789_. On the server, the tick handler releases a grab once the entity dies, the time runs
 * out or the construct is gone.
 */
package com.obtevan.demoniclegends.abyss19536;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class AbyssTraps19536 {
    public static boolean hold(AbyssConstruct19536 construct, LivingEntity lifeform) {
        CompoundTag data = lifeform.getPersistentData();
        // An existing grab from any construct blocks a new one, so the first grab stays until
        // released.
        if (data.m_128403_("AbyssGrab19536")) return false;
        data.m_128362_("AbyssGrab19536", construct.m_20148_());
        data.m_128362_("AbyssGrabOwner19536", construct.ownerId());
        data.m_128356_("AbyssGrabUntil19536", lifeform.m_9236_().m_46467_() + 110);
        data.m_128379_("AbyssGravity19536", lifeform.m_20068_());
        lifeform.m_20242_(true);
        lifeform.f_19789_ = 0;
        return true;
    }
    public static boolean held(AbyssConstruct19536 construct, LivingEntity lifeform) {
        CompoundTag data = lifeform.getPersistentData();
        return data.m_128403_("AbyssGrab19536") && data.m_128342_("AbyssGrab19536").equals(construct.m_20148_());
    }
    public static void move(AbyssConstruct19536 construct, LivingEntity lifeform, Vec3 target) {
        if (!held(construct, lifeform)) return;
        lifeform.f_19789_ = 0;
        lifeform.m_20242_(true);
        Vec3 step = target.m_82546_(lifeform.m_20182_());
        double length = step.m_82553_();
        // Velocity toward target is capped at length 3.2, so a target 8 away yields 3.2 toward it.
        if (length > 3.2) step = step.m_82490_(3.2 / length);
        lifeform.m_20256_(step);
        lifeform.f_19812_ = true;
    }
    public static void release(LivingEntity lifeform) {
        CompoundTag data = lifeform.getPersistentData();
        // Entities that were never grabbed return here and get no grace period.
        if (!data.m_128403_("AbyssGrab19536")) return;
        lifeform.m_20242_(data.m_128471_("AbyssGravity19536"));
        lifeform.f_19789_ = 0;
        data.m_128356_("AbyssFallGrace19536", lifeform.m_9236_().m_46467_() + 100);
        data.m_128473_("AbyssGrab19536"); data.m_128473_("AbyssGrabOwner19536");
        data.m_128473_("AbyssGrabUntil19536"); data.m_128473_("AbyssGravity19536");
    }
    public static void releaseOwner(LivingEntity lifeform) {
        AbyssConstruct19536.releaseOwner(lifeform);
    }
    @SubscribeEvent public static void tick(LivingEvent.LivingTickEvent event) {
        LivingEntity lifeform = event.getEntity();
        if (!(lifeform.m_9236_() instanceof ServerLevel level)) return;
        CompoundTag data = lifeform.getPersistentData();
        long time = level.m_46467_();
        // Runs for every living entity each server tick; a missing or stale grace key takes the
        // else branch and is removed.
        if (data.m_128454_("AbyssFallGrace19536") > time) lifeform.f_19789_ = 0;
        else data.m_128473_("AbyssFallGrace19536");
        if (!data.m_128403_("AbyssGrab19536")) return;
        // The construct is looked up by its stored id in this level, so one that is gone or in
        // another level also ends the grab.
        if (!lifeform.m_6084_() || time >= data.m_128454_("AbyssGrabUntil19536")
                || !(level.m_8791_(data.m_128342_("AbyssGrab19536")) instanceof AbyssConstruct19536 construct)
                || !construct.m_6084_()) release(lifeform);
    }
    private AbyssTraps19536() { }
}
