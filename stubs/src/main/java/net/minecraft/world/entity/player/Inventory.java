// Stand-in for Minecraft: net.minecraft.world.entity.player.Inventory (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.player;

public class Inventory extends net.minecraft.world.SimpleContainer {
    // Minimal members the world stand-in calls (added on branch s3); the entity stand-in (branch s4) supersedes them.
    public Inventory() { super(41); }
    public boolean m_36054_(net.minecraft.world.item.ItemStack stack) { net.minecraft.world.item.ItemStack rest = m_19173_(stack); boolean any = rest.m_41613_() != stack.m_41613_(); stack.m_41764_(rest.m_41613_()); return any; }
}
