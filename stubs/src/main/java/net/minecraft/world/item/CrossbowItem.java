// Stand-in for Minecraft: net.minecraft.world.item.CrossbowItem (only its kind is checked here).
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Properties p) { super(p); }
}
