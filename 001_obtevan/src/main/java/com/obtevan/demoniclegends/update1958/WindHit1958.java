/*
 * Lands one wind hit from a cast on an enemy target, capping total damage per target per cast via
 * the cast's ledger, and counts successful hits on the source.
 */
package com.obtevan.demoniclegends.update1958;

import com.obtevan.demoniclegends.balance.CombatBalance;
import com.obtevan.demoniclegends.fenrir.FenrirDamage;
import com.obtevan.demoniclegends.wind.WindController;
import com.obtevan.demoniclegends.wind.WindSpace;

import net.minecraft.world.entity.LivingEntity;

public final class WindHit1958 {

    public static boolean hit(LivingEntity source, WindController.Cast cast, LivingEntity target, float raw) {
        if (!WindSpace.enemy(source, target)) return false;
        // The ledger maps target UUID to damage this cast already dealt; a new target starts at 0.
        float hit = ((Number) cast.ledger.getOrDefault(target.m_20148_(), 0.0F)).floatValue();
        float ready = BalancePolicy1958.windAvailable(CombatBalance.damage(source, raw), cast.move.cap, hit);
        if (ready <= 0.0F) return false;
        // Clearing invulnerability ticks lets this hit land right after another.
        target.f_19802_ = 0;
        if (!FenrirDamage.hit(source, target, ready, ready)) return false;
        // The ledger advances only after FenrirDamage.hit succeeds, so a rejected hit uses none of
        // the cap.
        cast.ledger.put(target.m_20148_(), hit + ready);
        source.getPersistentData().m_128405_("WindHits1958",
                source.getPersistentData().m_128451_("WindHits1958") + 1);
        return true;
    }
}
