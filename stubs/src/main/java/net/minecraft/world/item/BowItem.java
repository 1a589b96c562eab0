// Stand-in for Minecraft: net.minecraft.world.item.BowItem (only its kind is checked here).
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties p) { super(p); }
}
