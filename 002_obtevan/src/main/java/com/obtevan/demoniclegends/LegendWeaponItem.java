/*
 * Defines a netherite-tier sword for legend weapons, set up by a mesh name and a range. On the
 * server, each inventory tick writes that range into the stack tag of a player's stack. The hammer
 * mesh adds a ground slam on sneak use, which explodes where the player looks, waits 80 ticks and
 * costs 2 durability. Tooltip lines and a lazily built custom renderer complete the item.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.client.LegendItemRenderer;
import com.obtevan.demoniclegends.upgrade.TerrainRules;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class LegendWeaponItem extends SwordItem {
    public final String mesh;
    private final double range;

    public LegendWeaponItem(String mesh, int damage, float speed, double range) {
        // damage and speed go to SwordItem on top of the netherite tier, and the Properties set
        // 4096 through m_41503_.
        super(Tiers.NETHERITE, damage, speed, new Properties().m_41503_(4096).m_41486_());
        this.mesh = mesh;
        this.range = range;
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        // Range comes from this item instance, so every stack of one item gets the same value,
        // rewritten on every server inventory tick.
        if (!level.f_46443_ && entity instanceof Player)
            stack.m_41784_().m_128347_("Range", this.range);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Other meshes, or hammer use without m_6144_, fall through to normal sword use.
        if (!mesh.equals("hammer") || !player.m_6144_())
            return super.m_7203_(level, player, hand);
        // The slam runs only on the server, and only while m_36335_().m_41519_(this) is false;
        // m_41524_ then registers this item with 80.
        if (!level.f_46443_ && !player.m_36335_().m_41519_(this)) {
            HitResult hit = player.m_19907_(5.0, 0, false);
            Vec3 point = hit.m_82450_();
            // The blast is centered on the m_19907_ result at reach 5.0 with strength 3.5, and
            // LegendsConfig.BLAST_BLOCKS picks MOB or NONE interaction.
            TerrainRules.explode(level, player, point.f_82479_, point.f_82480_,
                    point.f_82481_, 3.5f,
                    LegendsConfig.BLAST_BLOCKS.get() ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE);
            player.m_36335_().m_41524_(this, 80);
            player.m_21011_(hand, true);
            player.m_21120_(hand).m_41622_(2, player, owner -> owner.m_21190_(hand));
        }
        // The same m_19092_ result is returned whether or not the slam ran, with the client flag
        // passed through.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237113_("Compatible with MinePiece weapon combat"));
        if (this.mesh.equals("hammer")) lines.add(Component.m_237113_("Sneak + right-click: ground slam"));
    }

    /**
     * The renderer is created on the first getCustomRenderer call and kept by the extension, so
     * LegendItemRenderer is built only when something asks for it.
     */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new LegendItemRenderer();
                return renderer;
            }
        });
    }
}
