// Stand-in for Minecraft: net.minecraft.world.entity.item.ItemEntity (a dropped stack).
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay, age;
    private UUID thrower;
    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) { this(EntityType.f_20461_, level); m_6034_(x, y, z); m_146922_(m_217043_().m_188501_() * 360.0F); item = stack; }
    public ItemStack m_32055_() { return item; }
    public void m_32010_(int delay) { pickupDelay = delay; }
    public void m_266426_(Entity entity) { thrower = entity.m_20148_(); }
    @Override public void m_8119_() {
        super.m_8119_();
        if (!m_20068_()) m_20256_(m_20184_().m_82520_(0.0, -0.04, 0.0));
        m_6478_(net.minecraft.world.entity.MoverType.SELF, m_20184_());
        // A fixed 0.588 on the ground, where Minecraft takes the friction of the block below times
        // 0.98.
        float friction = m_20096_() ? 0.588F : 0.98F;
        m_20256_(m_20184_().m_82542_(friction, 0.98, friction));
        if (pickupDelay > 0) pickupDelay--;
        if (++age >= lifespan && !m_9236_().f_46443_) { int extra = net.minecraftforge.event.ForgeEventFactory.onItemExpire(this, item); if (extra < 0) m_146870_(); else lifespan += extra; }
        if (item.m_41619_()) m_146870_(); }
    private int lifespan = 6000;
    /** A player touches the stack: what fits goes to its inventory, with Forge's PlayerEvent.ItemPickupEvent. */
    @Override public void m_6123_(net.minecraft.world.entity.player.Player player) {
        if (m_9236_().f_46443_ || pickupDelay > 0 || item.m_41619_()) return;
        ItemStack copy = item.m_41777_(); int count = item.m_41613_();
        if (!player.m_150109_().m_36054_(item) && item.m_41613_() == count) return;
        copy.m_41764_(count - item.m_41613_());
        net.minecraftforge.event.ForgeEventFactory.firePlayerItemPickupEvent(player, this, copy);
        if (item.m_41619_()) m_146870_();
    }
    @Override protected void m_8097_() {}
    @Override protected void m_7378_(CompoundTag tag) { pickupDelay = tag.m_128448_("PickupDelay"); age = tag.m_128448_("Age"); }
    /**
     * Only PickupDelay and Age are saved, while Minecraft also saves the item, health, thrower and
     * owner.
     */
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128376_("PickupDelay", (short) pickupDelay); tag.m_128376_("Age", (short) age); }
}
