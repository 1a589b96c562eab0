/*
 * Registers one item, organization_changer, in the shared RaceContent item registry; a
 * creative-mode player using it on the server hands that player to Factions73.change, while other
 * players get a non-success result and nothing changes.
 */
package com.obtevan.demoniclegends.update19815;

import com.obtevan.demoniclegends.races1960.RaceContent;
import com.obtevan.demoniclegends.update19814.Factions73;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;

public final class Content74 {
    public static final RegistryObject<Item> ORGANIZATION_CHANGER = RaceContent.ITEMS.register("organization_changer", Changer::new);

    /**
     * Empty on purpose: calling it loads the class, which runs the static registration of
     * ORGANIZATION_CHANGER above.
     */
    public static void initialize() {}

    public static final class Changer extends Item {
        public Changer() {
            super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC));
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            // Only usable in creative mode
            if (player.m_7500_()) {
                // Only the server-side player object triggers the change; on the client the branch
                // still returns the held stack without acting.
                if (player instanceof ServerPlayer serverPlayer) {
                    Factions73.change(serverPlayer);
                }
                return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
            }
            return InteractionResultHolder.m_19100_(player.m_21120_(hand));
        }
    }

    private Content74() {}
}
