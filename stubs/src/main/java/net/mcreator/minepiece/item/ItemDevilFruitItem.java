// Stand-in for the MinePiece mod: net.mcreator.minepiece.item.ItemDevilFruitItem (a devil fruit: eaten at any time, it
// becomes the eater's fruit).
package net.mcreator.minepiece.item;

import net.mcreator.minepiece.procedures.EatDevilFruitProcedure;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemDevilFruitItem extends net.minecraft.world.item.Item {
    public ItemDevilFruitItem() {
        super(new Item.Properties().m_41487_(1).m_41489_(new FoodProperties.Builder().m_38760_(0).m_38758_(0f).m_38765_().m_38767_()));
    }

    @Override
    public ItemStack m_5922_(ItemStack itemstack, Level world, LivingEntity entity) {
        ItemStack eaten = itemstack.m_41777_(); // the fruit as it was, before eating empties the stack
        ItemStack retval = super.m_5922_(itemstack, world, entity);
        EatDevilFruitProcedure.execute(world, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity, eaten);
        return retval;
    }
}
