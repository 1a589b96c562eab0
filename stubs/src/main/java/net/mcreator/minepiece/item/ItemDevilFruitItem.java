// Stand-in for the MinePiece mod: net.mcreator.minepiece.item.ItemDevilFruitItem (a devil fruit: eaten at any time; once
// eaten, EatDevilFruitProcedure makes it the eater's fruit).
package net.mcreator.minepiece.item;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;

public class ItemDevilFruitItem extends net.minecraft.world.item.Item {
    public ItemDevilFruitItem() {
        super(new Item.Properties().m_41487_(1).m_41489_(new FoodProperties.Builder().m_38760_(0).m_38758_(0f).m_38765_().m_38767_()));
    }
}
