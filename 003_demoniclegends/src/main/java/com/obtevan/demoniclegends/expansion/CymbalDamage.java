package com.obtevan.demoniclegends.expansion;

import com.obtevan.demoniclegends.fenrir.FenrirDamage;
import com.obtevan.neronaimu.MinePieceCombat;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sets the final damage of a Cymbal strike to its capped damage.
 */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class CymbalDamage {
    private record Strike(LivingEntity owner, LivingEntity target, float damage){}
    /**
     * Per-thread, so strikes on different threads do not see each other.
     */
    private static final ThreadLocal<Strike> CURRENT = new ThreadLocal<>();

    /** Strikes with the full damage of 40. */
    public static boolean hit(LivingEntity attacker, LivingEntity target){
        return hit(attacker,target,40F);
    }

    /** Damage is capped at 40; non-finite or non-positive damage deals nothing. */
    public static boolean hit(LivingEntity attacker, LivingEntity target, float damage){
        if(!Float.isFinite(damage)||damage<=0F) return false;
        damage=Math.min(40F,damage);
        // The outer strike is restored afterwards, so nested hits keep their own damage.
        Strike previous=CURRENT.get();
        CURRENT.set(new Strike(attacker,target,damage));
        try {
            return FenrirDamage.hit(attacker, target, damage);
        } finally {
            // Removed, not set to null, when there was no outer strike.
            if(previous==null) CURRENT.remove(); else CURRENT.set(previous);
        }
    }

    /** Overrides the final damage of the strike in progress with its damage. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void finalDamage(LivingDamageEvent event){
        Strike strike=CURRENT.get();
        // Only the current strike's own target and owner are overridden, and only when the damage
        // is still positive, within scope, the target is shanked, and not guarding.
        if(strike==null||event.isCanceled()||event.getAmount()<=0F||
                event.getEntity()!=strike.target||event.getSource().m_7639_()!=strike.owner||
                !FenrirDamage.scoped()||!ExpansionCombat.shanks(strike.target)||
                MinePieceCombat.guarding(strike.target)) return;
        event.setAmount(strike.damage);
    }

    private CymbalDamage(){}
}
