// Stand-in for Minecraft: net.minecraft.world.item.Item (an item kind and what using it does).
package net.minecraft.world.item;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class Item implements ItemLike {
    static final Map<Block, Item> BY_BLOCK = new ConcurrentHashMap<>();
    private final int maxStackSize, maxDamage; private final Rarity rarity; private final boolean fireResistant; private final net.minecraft.world.food.FoodProperties food;
    public Item(Properties p) { maxStackSize = p.maxStackSize; maxDamage = p.maxDamage; rarity = p.rarity; fireResistant = p.fireResistant; food = p.food; }
    public boolean m_41472_() { return food != null; }
    public net.minecraft.world.food.FoodProperties m_41473_() { return food; }
    public static Item m_41439_(Block block) { return BY_BLOCK.getOrDefault(block, Items.f_41852_); }
    public Item m_5456_() { return this; }
    public ItemStack m_7968_() { return new ItemStack(this); }
    public int m_41459_() { return maxStackSize; }
    public int m_41462_() { return maxDamage; }
    public boolean m_41465_() { return maxDamage > 0; }
    public boolean m_41475_() { return fireResistant; }
    /**
     * Minecraft raises the rarity of enchanted stacks; here it is fixed.
     */
    public Rarity m_41460_(ItemStack stack) { return rarity; }
    /**
     * Always false; Minecraft shows the glint for enchanted stacks.
     */
    public boolean m_5812_(ItemStack stack) { return false; }
    public String m_5524_() { ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this); return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_().replace('/', '.'); }
    public String m_5671_(ItemStack stack) { return m_5524_(); }
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }
    public Component m_41466_() { return Component.m_237115_(m_5524_()); }
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Minecraft also checks that the player can eat (hungry, or the food can always be eaten)
        // and fails otherwise; here any food starts eating.
        if (!m_41472_()) return InteractionResultHolder.m_19098_(stack);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Only shrinks the stack; Minecraft's eating also feeds the player and plays the sound.
        if (m_41472_() && !(entity instanceof Player p && p.m_150110_().f_35937_)) stack.m_41774_(1);
        return stack;
    }
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int remaining) {}
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {}
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }
    /**
     * Fast food takes 16 ticks in Minecraft; the stub always uses 32.
     */
    public int m_8105_(ItemStack stack) { return m_41472_() ? 32 : 0; }
    public Map<Attribute, Collection<AttributeModifier>> m_7167_(EquipmentSlot slot) { return Map.of(); }
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {}
    public String toString() { ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(this); return id == null ? getClass().getSimpleName() : id.m_135815_(); }

    public static class Properties {
        int maxStackSize = 64, maxDamage; Rarity rarity = Rarity.COMMON; boolean fireResistant; net.minecraft.world.food.FoodProperties food;
        public Properties m_41489_(net.minecraft.world.food.FoodProperties f) { food = f; return this; }
        public Properties m_41487_(int n) { if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack."); maxStackSize = n; return this; }
        public Properties m_41503_(int n) { maxDamage = n; maxStackSize = 1; return this; }
        public Properties m_41499_(int n) { return maxDamage == 0 ? m_41503_(n) : this; }
        public Properties m_41497_(Rarity r) { rarity = r; return this; }
        public Properties m_41486_() { fireResistant = true; return this; }
    }
    protected static net.minecraft.world.phys.BlockHitResult m_41435_(net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player, net.minecraft.world.level.ClipContext.Fluid fluid) {
        net.minecraft.world.phys.Vec3 from = player.m_146892_(), to = from.m_82549_(player.m_20154_().m_82490_(5.0));
        return level.m_45547_(new net.minecraft.world.level.ClipContext(from, to, net.minecraft.world.level.ClipContext.Block.OUTLINE, fluid, player));
    }
}
