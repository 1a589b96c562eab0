/*
 * A menu with two fixed modes: in action mode its top row offers grant, release and kill buttons
 * for one target, and in invitation mode it offers accept and decline. The buttons are renamed
 * wool stacks in a private nine-slot container. m_150399_ reads clicks by slot index and passes
 * them to CovenantActions19528, which checks them again. m_6875_ is re-checked at the start of
 * each click, so the menu stops acting once the target leaves range or the invitation ends.
 */
package com.obtevan.demoniclegends.update19528;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Menu offering covenant actions on a target, or accept/decline buttons for an invitation. */
public final class CovenantMenu19528 extends AbstractContainerMenu {
    /**
     * targetId is the target in action mode and the inviter in invitation mode.
     */
    private final ServerPlayer actor; private final UUID targetId; private final boolean invitation;
    private final SimpleContainer choices = new SimpleContainer(9);

    public CovenantMenu19528(int id, Inventory inventory, UUID targetId, boolean invitation) {
        // The cast throws unless the inventory owner is a ServerPlayer.
        super(MenuType.f_39957_, id); this.actor = (ServerPlayer)inventory.f_35978_;
        this.targetId = targetId; this.invitation = invitation;
        // Added first, these are menu slots 0 to 8, so the click ids in m_150399_ match their
        // positions.
        for (int i = 0; i < 9; i++) m_38897_(new Slot(choices, i, 8 + i * 18, 18) {
            @Override public boolean m_5857_(ItemStack stack) { return false; }
            @Override public boolean m_8010_(Player player) { return false; }
        });
        // Player slots become menu slots 9 to 44; clicks on them do nothing, since m_150399_ never
        // calls the superclass.
        for (int row = 0; row < 3; row++) for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 50 + row * 18));
        for (int col = 0; col < 9; col++) m_38897_(new Slot(inventory, col, 8 + col * 18, 108));
        refresh();
    }

    private LivingEntity target() {
        // A missing or non-living entity gives null, which allowed rejects.
        return actor.m_284548_().m_8791_(targetId) instanceof LivingEntity living ? living : null;
    }

    private void choice(int slot, String item, String label) {
        choices.m_6836_(slot, new ItemStack(ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation("minecraft", item))).m_41714_(Component.m_237113_(label)));
    }

    private void refresh() {
        if (invitation) {
            choice(3, "lime_wool", "Accept Covenant Invitation");
            choice(5, "red_wool", "Decline Covenant Invitation");
        } else {
            choice(0, "light_blue_wool", "Grant Covenant I: Shallows");
            choice(2, "blue_wool", "Grant Covenant II: Depths");
            choice(4, "purple_wool", "Grant Covenant III: Abyssal");
            choice(7, "white_wool", "Release Covenant Member");
            choice(8, "black_wool", "Kill Covenant Member - Black Flames");
        }
    }

    @Override public boolean m_6875_(Player player) {
        // In invitation mode this follows the viewer's own UNTIL key, which answer removes, so the
        // menu turns invalid once answered or expired.
        return player == actor && (invitation ? actor.getPersistentData().m_128454_(CovenantActions19528.UNTIL) > actor.m_9236_().m_46467_()
                : CovenantActions19528.allowed(actor, target(), 32));
    }
    /**
     * An empty stack for every slot means shift-clicks never move items.
     */
    @Override public ItemStack m_7648_(Player player, int slot) { return ItemStack.f_41583_; }

    @Override public void m_150399_(int id, int button, ClickType type, Player player) {
        if (!m_6875_(player)) { actor.m_6915_(); return; }
        if (type != ClickType.PICKUP && type != ClickType.QUICK_MOVE) return;
        if (invitation) { if (id == 3 || id == 5) CovenantActions19528.answer(actor, id == 3); return; }
        LivingEntity target = target(); boolean ok = switch(id) {
            case 0 -> CovenantActions19528.grant(actor, target, 1);
            case 2 -> CovenantActions19528.grant(actor, target, 2);
            case 4 -> CovenantActions19528.grant(actor, target, 3);
            case 7 -> CovenantActions19528.release(actor, target);
            case 8 -> CovenantActions19528.kill(actor, target);
            default -> false;
        };
        if (ok) actor.m_5661_(Component.m_237113_("Covenant action applied."), true);
        // A successful kill closes the menu; every other outcome rewrites the buttons and calls
        // m_150429_.
        if (id == 8 && ok) actor.m_6915_(); else { refresh(); m_150429_(); }
    }
}
