// Stand-in for Minecraft: net.minecraft.world.entity.player.Player (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
    // Minimal members the world stand-in calls (added on branch s3); the entity stand-in (branch s4) supersedes them.
    private final Inventory inventory = new Inventory(); private final Abilities abilities = new Abilities(); private final net.minecraft.world.item.ItemCooldowns cooldowns = new net.minecraft.world.item.ItemCooldowns();
    private final com.mojang.authlib.GameProfile profile = new com.mojang.authlib.GameProfile(m_20148_(), "Player");
    public com.mojang.authlib.GameProfile m_36316_() { return profile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public net.minecraft.world.item.ItemCooldowns m_36335_() { return cooldowns; }
    public boolean m_7500_() { return false; }
    public void m_213846_(net.minecraft.network.chat.Component message) {}
    public net.minecraft.world.entity.item.ItemEntity m_36176_(net.minecraft.world.item.ItemStack stack, boolean retainOwnership) { return null; }
}
