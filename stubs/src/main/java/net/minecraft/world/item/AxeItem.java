// Stand-in for Minecraft: net.minecraft.world.item.AxeItem (a tiered tool with its own attack damage and speed).
package net.minecraft.world.item;

/**
 * Using an axe on a block does nothing here; Minecraft strips logs, scrapes copper and removes
 * wax.
 */
public class AxeItem extends TieredItem {
    private final float attackDamage, attackSpeed;
    public AxeItem(Tier tier, float damage, float speed, Properties p) { super(tier, p); attackDamage = damage + tier.m_6631_(); attackSpeed = speed; }
    public java.util.Map<net.minecraft.world.entity.ai.attributes.Attribute, java.util.Collection<net.minecraft.world.entity.ai.attributes.AttributeModifier>> m_7167_(net.minecraft.world.entity.EquipmentSlot slot) {
        if (slot != net.minecraft.world.entity.EquipmentSlot.MAINHAND) return super.m_7167_(slot);
        return java.util.Map.of(
            net.minecraft.world.entity.ai.attributes.Attributes.f_22281_, java.util.List.of(new net.minecraft.world.entity.ai.attributes.AttributeModifier(SwordItem.BASE_ATTACK_DAMAGE_UUID, "Weapon modifier", attackDamage, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION)),
            net.minecraft.world.entity.ai.attributes.Attributes.f_22283_, java.util.List.of(new net.minecraft.world.entity.ai.attributes.AttributeModifier(SwordItem.BASE_ATTACK_SPEED_UUID, "Weapon modifier", attackSpeed, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADDITION)));
    }
}
