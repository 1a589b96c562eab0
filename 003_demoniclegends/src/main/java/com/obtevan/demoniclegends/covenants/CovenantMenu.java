/*
 * Lets one player set or clear another player's covenant level by clicking items in a menu. The
 * constructor fills a 9-slot container with locked label items at indices 1, 3, 5 and 7, then adds
 * the viewer's 27 main and 9 hotbar slots. A click never moves items. It re-checks the menu's
 * validity, calls PlayerCovenants.grant or revoke, and rebuilds the labels. The target is kept
 * only as a UUID and looked up again on each use, so it can come back null once that lookup fails.
 */
package com.obtevan.demoniclegends.covenants;

import com.obtevan.demoniclegends.standalone.Covenant;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class CovenantMenu extends AbstractContainerMenu {
    private final ServerPlayer actor;
    private final UUID targetId;
    private final SimpleContainer choices = new SimpleContainer(9);

    public CovenantMenu(int id, Inventory inventory, UUID targetId) {
        super(MenuType.f_39957_, id);
        // The cast throws ClassCastException unless this value is a ServerPlayer, so the menu can
        // only be built where that holds.
        this.actor = (ServerPlayer)inventory.f_35978_;
        this.targetId = targetId;
        // Menu slots 0-8 map to choices 0-8 at x = 8 + 18i, so index 7 sits at x = 134. Both
        // overrides return false, so nothing can be placed in or taken from them.
        for (int i = 0; i < 9; ++i)
            m_38897_(new Slot(choices, i, 8 + 18 * i, 18) {
                public boolean m_5857_(ItemStack stack) { return false; }
                public boolean m_8010_(Player player) { return false; }
            });
        // Menu slots 9-35 map to inventory indices 9-35 (col + row * 9 + 9) on rows at y 50, 68
        // and 86. Because the choices come first, the click ids 1, 3, 5 and 7 equal their choice
        // indices.
        for (int row = 0; row < 3; ++row)
            for (int col = 0; col < 9; ++col) m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + 18 * col, 50 + row * 18));
        for (int col = 0; col < 9; ++col) m_38897_(new Slot(inventory, col, 8 + 18 * col, 108));
        refresh();
    }
    /**
     * Returns null when the UUID lookup in the actor's level does not yield a ServerPlayer.
     */
    private ServerPlayer target() {
        return actor.m_284548_().m_8791_(targetId) instanceof ServerPlayer p ? p : null;
    }
    private static ItemStack choice(String item, String name) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", item))).m_41714_(Component.m_237113_(name));
    }
    /**
     * Slots 0, 2, 4, 6 and 8 are never set. Slot 7 tracks the live rank: rank 2 gives red wool
     * reading "current level 2", while rank 0 or a missing target gives gray wool.
     */
    private void refresh() {
        choices.m_6836_(1, choice("light_blue_wool", "Grant Covenant I: Shallows"));
        choices.m_6836_(3, choice("blue_wool", "Grant Covenant II: Depths"));
        choices.m_6836_(5, choice("purple_wool", "Grant Covenant III: Abyssal"));
        ServerPlayer target = target(); int rank = target == null ? 0 : Covenant.rank(target);
        choices.m_6836_(7, choice(rank > 0 ? "red_wool" : "gray_wool", rank > 0 ? "Remove Covenant (current level " + rank + ")" : "Remove Covenant (none granted)"));
    }
    @Override public boolean m_6875_(Player player) {
        // This is true only for the menu's own actor, while GrantCovenant.allowed still passes and
        // the target is still manageable.
        ServerPlayer target = target(); return player == actor && GrantCovenant.allowed(actor, target) && target != null && PlayerCovenants.manageable(target);
    }
    /**
     * Returns an empty stack, so shift-clicking moves nothing.
     */
    @Override public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    @Override public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Every click re-runs the validity check, so moving out of range or losing sight after
        // opening blocks any change.
        if (!m_6875_(player)) { actor.m_6915_(); return; }
        if (clickType != ClickType.PICKUP && clickType != ClickType.QUICK_MOVE) { m_150429_(); return; }
        ServerPlayer target = target();
        // Player inventory slots (9-44) and empty choice slots fall to default, so clicking them
        // changes nothing.
        boolean changed = switch (slotId) {
            case 1 -> PlayerCovenants.grant(actor, target, 1);
            case 3 -> PlayerCovenants.grant(actor, target, 2);
            case 5 -> PlayerCovenants.grant(actor, target, 3);
            case 7 -> PlayerCovenants.revoke(actor, target);
            default -> false;
        };
        // The message reads the rank back through Covenant.rank instead of reusing the clicked
        // level.
        if (changed) actor.m_5661_(Component.m_237113_(target.m_7755_().getString() + ": " + (slotId == 7 ? "covenant removed" : "Covenant " +
                Covenant.rank(target) + " (" + PlayerCovenants.title(Covenant.rank(target)) + ")")), true);
        // The labels are rebuilt after every click, so slot 7 shows the new rank.
        refresh(); m_150429_();
    }
}
