// Stand-in for Minecraft: net.minecraft.world.entity.player.Player (inventory as equipment, abilities, profile, display name through Forge's NameFormat, drop, attack).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    protected PlayerEnderChestContainer f_36093_ = new PlayerEnderChestContainer();
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        // Leaves the UUID unchanged when the profile has no id, while Minecraft derives one from
        // the name.
        if (profile != null && profile.getId() != null) m_20084_(profile.getId());
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    public static java.util.Optional<net.minecraft.world.phys.Vec3> m_36130_(net.minecraft.server.level.ServerLevel level, BlockPos pos, float angle, boolean forced, boolean keepAlive) {
        // Any non-null position counts, 0.1 above the block, while Minecraft checks for a bed or
        // respawn anchor, and when forced, for free space.
        return pos == null ? java.util.Optional.empty() : java.util.Optional.of(new net.minecraft.world.phys.Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.1, pos.m_123343_() + 0.5));
    }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public GameProfile m_36316_() { return gameProfile; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public PlayerEnderChestContainer m_36327_() { return f_36093_; }
    /**
     * Fixed at false, while in Minecraft each player class answers from its game mode.
     */
    public boolean m_5833_() { return false; }
    public boolean m_7500_() { return abilities.f_35937_; }
    public void m_6885_() {}
    private boolean fallFlying;
    /** Stops elytra-style fall flying. */
    public void m_36321_() { fallFlying = false; }
    public void m_6915_() { f_36096_ = f_36095_; }
    public void m_5661_(Component message, boolean actionBar) {}
    public void m_213846_(Component message) {}
    private Component displayname;
    /** The display name again through Forge's NameFormat event; it stays cached until the next refresh. */
    public void refreshDisplayName() { displayname = net.minecraftforge.event.ForgeEventFactory.getPlayerDisplayName(this, m_7755_()); }
    private final java.util.Map<net.minecraft.stats.Stat<?>, Integer> stats = new java.util.HashMap<>();
    public void m_36246_(net.minecraft.stats.Stat<?> stat) { m_6278_(stat, 1); }
    public void m_6278_(net.minecraft.stats.Stat<?> stat, int amount) { stats.merge(stat, amount, Integer::sum); }
    @Override public Component m_7755_() { return Component.m_237113_(gameProfile == null ? "Player" : gameProfile.getName()); }
    @Override public Component m_5446_() { if (displayname == null) refreshDisplayName(); return displayname; }
    @Override public String m_6302_() { return gameProfile == null ? super.m_6302_() : gameProfile.getName(); }
    public boolean m_7099_(Player other) { net.minecraft.world.scores.Team team = m_5647_(); return team == null || other.m_5647_() != team || team.m_6260_(); }
    public boolean m_36204_(BlockPos pos, Direction face, ItemStack stack) { return abilities.f_35938_ || stack.m_41619_(); }

    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.m_36056_();
        if (slot == EquipmentSlot.OFFHAND) return inventory.f_35976_.get(0);
        return inventory.f_35975_.get(slot.m_20749_());
    }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (stack == null) stack = ItemStack.f_41583_;
        if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.f_35976_.set(0, stack);
        else inventory.f_35975_.set(slot.m_20749_(), stack);
    }
    @Override public void m_8119_() {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(net.minecraftforge.event.TickEvent.Phase.START, this));
        super.m_8119_();
        cooldowns.m_41518_();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(net.minecraftforge.event.TickEvent.Phase.END, this));
    }
    /** Touches the entities around it (picking up dropped stacks), unless dead or a spectator. */
    @Override public void m_8107_() {
        super.m_8107_();
        if (!m_9236_().f_46443_ && m_6084_() && !m_5833_())
            for (Entity e : m_9236_().m_6249_(this, m_20191_().m_82377_(1.0, 0.5, 1.0), x -> !x.m_213877_())) e.m_6123_(this);
    }
    @Override public void m_7023_(net.minecraft.world.phys.Vec3 input) {
        if (!abilities.f_35935_ || m_20159_()) { super.m_7023_(input); return; }
        double dy = m_20184_().f_82480_;
        super.m_7023_(input);
        m_20334_(m_20184_().f_82479_, dy * 0.6, m_20184_().f_82481_);
        f_19789_ = 0.0F;
    }
    @Override protected java.util.List<ItemStack> equipmentDrops() {
        java.util.List<ItemStack> out = new java.util.ArrayList<>();
        for (int i = 0; i < inventory.m_6643_(); i++) if (!inventory.m_8020_(i).m_41619_()) out.add(inventory.m_8016_(i));
        return out;
    }
    @Override public Iterable<ItemStack> m_6168_() { return inventory.f_35975_; }

    /** Drops the stack as a toss, through Forge's ItemTossEvent (null when a handler canceled it). */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) { return net.minecraftforge.common.ForgeHooks.onPlayerTossEvent(this, stack, traceItem); }
    /** The item entity for a dropped stack, not yet in the level. */
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean traceItem) {
        // dropAround is ignored and no velocity is set, while Minecraft throws along the look
        // direction, or randomly with dropAround.
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        if (traceItem) item.m_266426_(this);
        return item;
    }
    public void m_5706_(Entity target) {
        if (!net.minecraftforge.common.ForgeHooks.onPlayerAttackTarget(this, target)) return;
        if (!target.m_6097_() || target.m_7313_(this)) return;
        // Only the attack-damage attribute counts, with no cooldown scaling, critical hits,
        // sweeping or enchantment bonus, unlike Minecraft.
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (damage > 0 && target.m_6469_(m_269291_().m_269075_(this), damage)) {
            // Adds 0.5 knockback to every hit, while Minecraft adds it only when sprinting or with
            // a knockback bonus.
            if (target instanceof LivingEntity living) living.m_147240_(0.5, Math.sin(m_146908_() * (Math.PI / 180)), -Math.cos(m_146908_() * (Math.PI / 180)));
            m_21335_(target);
            ItemStack held = m_21205_();
            if (!held.m_41619_() && target instanceof LivingEntity living) held.m_41640_(living, this); // the held item's hurtEnemy
        }
    }
    /** The use key on an entity: Forge's EntityInteract, the entity's interact, then the held item's interactLivingEntity. */
    public net.minecraft.world.InteractionResult m_36157_(Entity entity, net.minecraft.world.InteractionHand hand) {
        if (m_5833_()) return net.minecraft.world.InteractionResult.PASS;
        net.minecraft.world.InteractionResult canceled = net.minecraftforge.common.ForgeHooks.onInteractEntity(this, entity, hand);
        if (canceled != null) return canceled;
        net.minecraft.world.InteractionResult result = entity.m_6096_(this, hand);
        if (result.m_19077_()) return result;
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || !(entity instanceof LivingEntity living)) return net.minecraft.world.InteractionResult.PASS;
        result = stack.m_41647_(this, living, hand);
        if (stack.m_41619_()) m_21008_(hand, ItemStack.f_41583_);
        return result;
    }
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (!net.minecraftforge.common.ForgeHooks.onPlayerAttack(this, source, amount)) return false;
        if (abilities.f_35934_ && !source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return false;
        // No difficulty scaling, while Minecraft zeroes scaling damage on Peaceful, uses
        // min(amount / 2 + 1, amount) on Easy and 1.5 times on Hard.
        return super.m_6469_(source, amount);
    }
    /**
     * Only abilities and the selected slot are saved, while Minecraft also stores the inventory,
     * ender chest, experience and food.
     */
    @Override public CompoundTag m_20240_(CompoundTag tag) { abilities.m_35945_(tag); tag.m_128405_("SelectedItemSlot", inventory.f_35977_); return super.m_20240_(tag); }
    @Override public void m_20258_(CompoundTag tag) { super.m_20258_(tag); abilities.m_35950_(tag); inventory.f_35977_ = tag.m_128451_("SelectedItemSlot"); }
}
