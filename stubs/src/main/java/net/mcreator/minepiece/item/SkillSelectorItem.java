// Stand-in for the MinePiece mod: net.mcreator.minepiece.item.SkillSelectorItem (the technique selector item; a plain item here).
package net.mcreator.minepiece.item;

import net.minecraft.world.item.Item;

public class SkillSelectorItem extends net.minecraft.world.item.Item {
    public SkillSelectorItem() { super(new Item.Properties()); }
}
