/*
 * Decides whether a damage source counts as combat against a player. Self-caused damage is
 * excluded. Projectiles, the tagged damage types, living attackers, and entities of either mod
 * namespace whose type id holds a weapon word all count.
 */
package com.obtevan.demoniclegends.update19832;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

public final class Dodge91 {
    public static boolean combat(DamageSource source, Player player) {
        Entity direct = source.m_7640_(), actor = source.m_7639_();
        if (direct == player || actor == player) return false;
        if (direct instanceof Projectile || source.m_269533_(DamageTypeTags.f_268524_)) return true;
        if (actor instanceof LivingEntity || direct instanceof LivingEntity) return true;
        // When there is no direct entity and no living actor, the damage is treated as non-combat.
        if (direct == null) return false;
        // "minepiece:sword_slash" counts, while "demoniclegends:cloud" does not.
        String key = EntityType.m_20613_(direct.m_6095_()).toString();
        return (key.startsWith("minepiece:") || key.startsWith("demoniclegends:"))
            && (key.contains("slash") || key.contains("sword") || key.contains("bullet")
                || key.contains("laser") || key.contains("projectile"));
    }
    private Dodge91() {}
}
