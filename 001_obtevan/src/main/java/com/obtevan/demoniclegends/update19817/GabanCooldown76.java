/*
 * Keeps the sword-ready time of a Gaban mob in step with its casting. observe detects the moment
 * casting ends and pushes SwordReady19526 out by a cooldown. nativeMove is the gate for starting a
 * native move, and it arms that same end-of-cast detection.
 */
package com.obtevan.demoniclegends.update19817;

import com.obtevan.demoniclegends.update19526.Swords19526;
import com.obtevan.demoniclegends.update19849.Melee109;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;

public final class GabanCooldown76{
    /**
     * A cooldown is added only when GabanWasCasting19817 was true and casting is now false. Taking
     * the max keeps any later ready time. The random argument is 0 to 60 inclusive.
     */
    public static void observe(Mob m){if(!Swords19526.gaban(m))return;var tag=m.getPersistentData();boolean active=Melee109.gabanCasting(m);if(!active&&tag.m_128471_("GabanWasCasting19817"))tag.m_128356_("SwordReady19526",Math.max(tag.m_128454_("SwordReady19526"),m.m_9236_().m_46467_()+CombatPolicy76.gabanCooldown(m.m_217043_().m_188503_(61))));tag.m_128379_("GabanWasCasting19817",active);}
    /**
     * The seed is truncated to an int and refused if it equals the last one stored. A missing tag
     * reads as 0, so a seed of 0 is refused until another value is stored.
     */
    public static boolean nativeMove(Mob m,double seed){var tag=m.getPersistentData();long now=m.m_9236_().m_46467_();int requested=(int)seed;if(Swords19526.busy(m)||now<tag.m_128454_("SwordReady19526")||requested==tag.m_128451_("GabanLastNative19817"))return false;tag.m_128405_("GabanLastNative19817",requested);tag.m_128356_("SwordReady19526",now+CombatPolicy76.gabanCooldown(m.m_217043_().m_188503_(61)));tag.m_128379_("GabanWasCasting19817",true);return true;}
    private GabanCooldown76(){}
}
