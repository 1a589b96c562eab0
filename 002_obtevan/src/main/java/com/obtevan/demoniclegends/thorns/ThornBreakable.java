/*
 * allowed decides whether a damager may act on a thorn entity (ThornEffect or ThornNeedle): after
 * basic checks, it follows the damager's owner chain to a root and accepts only a living root that
 * is not an ally of the projectile's shooter.
 */
package com.obtevan.demoniclegends.thorns;

import java.util.HashSet;

import net.mcreator.minepiece.procedures.GetEntityByUUIDProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.LevelAccessor;

public final class ThornBreakable {
public static boolean thorn(Entity entity) { return entity instanceof ThornEffect || entity instanceof ThornNeedle; }
public static boolean allowed(LevelAccessor world, Entity damager, Entity projectile) {
// Rejects a null damager, a non-thorn projectile, self-damage, a projectile failing m_6087_, or a
// damager failing m_6084_.
if (damager == null || !thorn(projectile) || damager == projectile || !projectile.m_6087_() || !damager.m_6084_()) return false;
// follow the owner chain back to the entity that started the attack
Entity current = damager; HashSet<Entity> seen = new HashSet<>();
// At most 8 hops, and the seen set stops cycles. A hop uses m_19749_ for projectiles, else the
// OWNER_UUID string that GunSnake writes.
for (int depth = 0; depth < 8 && seen.add(current); depth++) { Entity owner = current instanceof Projectile shot ? shot.m_19749_() : null;
if (owner == null) { String stored = current.getPersistentData().m_128461_("OWNER_UUID"); if (!stored.isEmpty()) owner = GetEntityByUUIDProcedure.execute(world, stored); }
if (owner == null || owner == current) break; current = owner; }
return current instanceof LivingEntity living && living.m_6084_() && (!(((Projectile) projectile).m_19749_() instanceof LivingEntity shooter) || !ThornTargets.ally(shooter, living));
}
private ThornBreakable() { }
}
