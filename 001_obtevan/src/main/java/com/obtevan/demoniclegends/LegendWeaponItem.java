/*
 * A netherite-tier sword item with a mesh name, a range value written onto the stack, and a lazily
 * built client renderer. With the hammer mesh, using the item while sneaking causes an explosion
 * at the point the player is looking at. It then starts an 80-tick cooldown and costs 2
 * durability.
 */
package com.obtevan.demoniclegends;

import com.obtevan.demoniclegends.client.LegendItemRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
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
        // Durability is 4096, and the given damage and speed go to SwordItem together with the
        // netherite tier.
        super(Tiers.NETHERITE, damage, speed, new Item.Properties().m_41503_(4096).m_41486_());
        this.mesh = mesh; this.range = range;
    }

    @Override public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        // Runs on the server on each inventory tick for a player holder in any slot, so the
        // stack's Range tag follows this item's range.
        if (!level.f_46443_ && entity instanceof Player) stack.m_41784_().m_128347_("Range", range);
    }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only the hammer mesh used while sneaking takes this branch; every other case falls back
        // to normal sword use.
        if (mesh.equals("hammer") && player.m_6144_()) {
            // The effect runs only on the server and off cooldown; on the client, or during
            // cooldown, the held stack is returned with no effect.
            if (!level.f_46443_ && !player.m_36335_().m_41519_(this)) {
                // Traces up to 5 blocks along the look direction and uses the hit location as the
                // explosion centre.
                HitResult hit = player.m_19907_(5.0, 0.0f, false);
                Vec3 p = hit.m_82450_();
                // Power is 3.5; block interaction is MOB when BLAST_BLOCKS is enabled and NONE
                // otherwise.
                level.m_254849_(player, p.f_82479_, p.f_82480_, p.f_82481_, 3.5f, LegendsConfig.BLAST_BLOCKS.get()
                        ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE);
                player.m_36335_().m_41524_(this, 80);
                player.m_21011_(hand, true);
                // The callback runs if the stack breaks, passing the hand to the break handling.
                player.m_21120_(hand).m_41622_(2, player, e -> e.m_21190_(hand));
            }
            // Passes the client flag so that the result depends on which side is running.
            return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
        }
        return super.m_7203_(level, player, hand);
    }

    @Override public void m_7373_(ItemStack stack, Level level, List<Component> list, TooltipFlag flag) {
        list.add(Component.m_237113_("Compatible with MinePiece weapon combat"));
        if (mesh.equals("hammer")) list.add(Component.m_237113_("Sneak + right-click: ground slam"));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created on first request and reused for every later call.
                if (renderer == null) renderer = new LegendItemRenderer();
                return renderer;
            }
        });
    }
}
