/*
 * Decides which held items count as weapons and wraps a render buffer source for coated entities
 * holding one. wrap returns a HakiBuffers82 that records the entity's coating progress as growth
 * and forwards buffer requests to the source it wraps; unwrap gets that source back. Black is a
 * vertex consumer that forwards every call to another consumer while forcing colors very dark.
 */
package com.obtevan.demoniclegends.update19823.client;

import com.obtevan.demoniclegends.update19823.Haki82;
import com.obtevan.demoniclegends.update19827.client.Coating86;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraftforge.registries.ForgeRegistries;

public final class HakiBuffers82 implements MultiBufferSource {
    private final MultiBufferSource original;
    public final float growth;
    private final Map<RenderType, VertexConsumer> buffers = new IdentityHashMap<>();

    private HakiBuffers82(MultiBufferSource original, float growth) {
        this.original = original;
        this.growth = growth;
    }

    private static final TagKey<Item> SWORDS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "swords"));
    private static final TagKey<Item> WEAPONS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("forge", "tools/swords"));

    /**
     * Checks run in order: empty stacks are rejected, sword and axe classes accepted, then items
     * whose main-hand modifiers include Attributes.f_22281_ or that carry either sword tag; only
     * after that are registry names matched as text.
     */
    public static boolean weapon(ItemStack stack) {
        if (stack.m_41619_()) return false;
        Item item = stack.m_41720_();
        if (item instanceof SwordItem || item instanceof AxeItem) return true;
        if (stack.m_41638_(EquipmentSlot.MAINHAND).containsKey(Attributes.f_22281_)
                || stack.m_204117_(SWORDS) || stack.m_204117_(WEAPONS)) return true;
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
        // Once the class, attribute and tag checks fail, items with no registry key or outside
        // these three namespaces are not weapons.
        if (key == null || !Set.of("minepiece", "demoniclegends", "voidcentury").contains(key.m_135827_())) return false;
        String path = key.m_135815_();
        // Exclusions come before the name matches, so demoniclegends:sword_skill is rejected
        // though it contains sword, while demoniclegends:yoru_blade is accepted.
        if (path.endsWith("spawn_egg") || path.contains("skill") || path.contains("manual") || path.contains("scroll")) return false;
        return path.contains("sword") || path.contains("katana") || path.contains("saber") || path.contains("spear")
                || path.contains("ragnir") || path.contains("longinus") || path.contains("gryphon")
                || path.contains("enma") || path.contains("yubashiri") || path.contains("wado")
                || path.contains("kikoku") || path.contains("murakumogiri") || path.contains("shusui") || path.contains("shodai")
                || path.contains("nidai") || path.contains("sandai") || path.contains("yubashiri") || path.contains("yoru")
                || path.contains("ace_") || path.equals("ace") || path.contains("axe");
    }

    /**
     * An already wrapped source is returned as is, so wrappers never nest. growth is read once
     * here, so it holds the progress at wrap time.
     */
    public static MultiBufferSource wrap(LivingEntity entity, ItemStack stack, MultiBufferSource buffers) {
        return entity != null && !(buffers instanceof HakiBuffers82)
                && Haki82.coated(entity) && weapon(stack)
                ? new HakiBuffers82(buffers, Coating86.progress(entity)) : buffers;
    }

    public static MultiBufferSource unwrap(MultiBufferSource buffers) {
        // Returns the inner source for a wrapper, otherwise the argument itself.
        return buffers instanceof HakiBuffers82 black ? black.original : buffers;
    }

    public static float tint(MultiBufferSource buffers, float channel, int change) {
        return buffers instanceof HakiBuffers82 ? channel : channel;
    }

    @Override
    public VertexConsumer m_6299_(RenderType type) {
        return original.m_6299_(type);
    }

    /**
     * Each method returns this rather than out, so chained vertex calls stay routed through the
     * color override.
     */
    public static final class Black implements VertexConsumer {
        private final VertexConsumer out;

        public Black(VertexConsumer out) {
            this.out = out;
        }

        @Override public VertexConsumer m_5483_(double x, double y, double z) { out.m_5483_(x, y, z); return this; }
        @Override public VertexConsumer m_6122_(int r, int g, int b, int a) {
            // Scales each channel into a small range by integer division with a floor: red 255
            // becomes 12, red 100 becomes 4, and 0 becomes 4 (5 for blue); alpha passes unchanged.
            out.m_6122_(Math.max(4, r * 12 / 255), Math.max(4, g * 13 / 255), Math.max(5, b * 18 / 255), a);
            return this;
        }
        @Override public VertexConsumer m_7421_(float u, float v) { out.m_7421_(u, v); return this; }
        @Override public VertexConsumer m_7122_(int u, int v) { out.m_7122_(u, v); return this; }
        @Override public VertexConsumer m_7120_(int u, int v) { out.m_7120_(u, v); return this; }
        @Override public VertexConsumer m_5601_(float x, float y, float z) { out.m_5601_(x, y, z); return this; }
        @Override public void m_5752_() { out.m_5752_(); }
        /**
         * The given color is ignored; 12, 13, 18 are used with the given alpha.
         */
        @Override public void m_7404_(int r, int g, int b, int a) { out.m_7404_(12, 13, 18, a); }
        @Override public void m_141991_() { out.m_141991_(); }
    }
}
