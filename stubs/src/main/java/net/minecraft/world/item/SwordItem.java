// Stand-in for Minecraft: net.minecraft.world.item.SwordItem (a tiered weapon with attack damage and speed).
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public class SwordItem extends TieredItem {
    private final float attackDamage, attackSpeed;
    public SwordItem(Tier tier, int damage, float speed, Properties p) { super(tier, p); attackDamage = damage + tier.m_6631_(); attackSpeed = speed; }
    public float m_43299_() { return attackDamage; }
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return true; }
}
