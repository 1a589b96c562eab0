// Stand-in for the MinePiece mod: net.mcreator.minepiece.item.SaberItem (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.item;

import net.minecraft.world.item.Item;

public class SaberItem extends net.minecraft.world.item.Item {
    public SaberItem() { super(new Item.Properties()); }
}
