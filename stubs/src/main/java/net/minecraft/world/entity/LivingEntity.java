// Stand-in for Minecraft: net.minecraft.world.entity.LivingEntity (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
    // Minimal members the world stand-in calls (added on branch s3); the entity stand-in (branch s4) supersedes them.
    private net.minecraft.world.item.ItemStack mainHand = net.minecraft.world.item.ItemStack.f_41583_, offHand = net.minecraft.world.item.ItemStack.f_41583_;
    public net.minecraft.world.item.ItemStack m_21120_(net.minecraft.world.InteractionHand hand) { return hand == net.minecraft.world.InteractionHand.MAIN_HAND ? mainHand : offHand; }
    public void m_21008_(net.minecraft.world.InteractionHand hand, net.minecraft.world.item.ItemStack stack) { if (hand == net.minecraft.world.InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack; }
    public net.minecraft.world.item.ItemStack m_21205_() { return mainHand; }
    public net.minecraft.world.item.ItemStack m_21206_() { return offHand; }
    public boolean m_6117_() { return false; }
    public void m_6672_(net.minecraft.world.InteractionHand hand) {}
    public boolean m_6144_() { return false; }
}
