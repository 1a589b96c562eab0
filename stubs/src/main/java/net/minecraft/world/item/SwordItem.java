// Stand-in for Minecraft: net.minecraft.world.item.SwordItem (a tiered weapon with attack damage and speed).
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public class SwordItem extends TieredItem {
    private final float attackDamage, attackSpeed;
    public SwordItem(Tier tier, int damage, float speed, Properties p) { super(tier, p); attackDamage = damage + tier.m_6631_(); attackSpeed = speed; }
    public float m_43299_() { return attackDamage; }
    static final java.util.UUID BASE_ATTACK_DAMAGE_UUID = java.util.UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF"), BASE_ATTACK_SPEED_UUID = java.util.UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");
    public java.util.Map<net.minecraft.world.entity.ai.attributes.Attribute, java.util.Collection<net.minecraft.world.entity.ai.attributes.AttributeModifier>> m_7167_(net.minecraft.world.entity.EquipmentSlot slot) {
        if (slot != net.minecraft.world.entity.EquipmentSlot.MAINHAND) return super.m_7167_(slot);
        return java.util.Map.of(
            net.minecraft.world.entity.ai.attributes.Attributes.f_22281_, java.util.List.of(new net.minecraft.world.entity.ai.attributes.AttributeModifier(BASE_ATTACK_DAMAGE_UUID, "Weapon modifier", attackDamage, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION)),
            net.minecraft.world.entity.ai.attributes.Attributes.f_22283_, java.util.List.of(new net.minecraft.world.entity.ai.attributes.AttributeModifier(BASE_ATTACK_SPEED_UUID, "Weapon modifier", attackSpeed, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION)));
    }
    /**
     * Minecraft's sword also takes one durability point per hit; this stub leaves the stack
     * unchanged and just returns true.
     */
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return true; }
}
