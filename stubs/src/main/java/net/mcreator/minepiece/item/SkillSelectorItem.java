// Stand-in for the MinePiece mod: net.mcreator.minepiece.item.SkillSelectorItem (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.item;

import net.minecraft.world.item.Item;

public class SkillSelectorItem extends net.minecraft.world.item.Item {
    public SkillSelectorItem() { super(new Item.Properties()); }
}
