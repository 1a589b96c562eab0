package com.obtevan.demoniclegends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obtevan.demoniclegends.update19817.Spoils76;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** Spoils: a player's killer takes one item from the victim's inventory, the rest goes back. */
class SpoilsTest {
    @Test
    void killerTakesOneItemAndTheVictimGetsTheRest() {
        ServerPlayer me = Game.player();
        ServerPlayer victim = EconomyTest.login("Victim");
        try {
            victim.m_150109_().m_6836_(0, new ItemStack(Items.f_42616_, 16));
            victim.m_6469_(Game.level().m_269111_().m_269075_(me), Float.MAX_VALUE);
            assertTrue(victim.m_150109_().m_8020_(0).m_41619_(), "the inventory is held as spoils");
            Game.tick(1);
            var menu = assertInstanceOf(Spoils76.LootMenu.class, me.f_36096_);
            int before = barriers(me);
            menu.m_150399_(0, 0, ClickType.PICKUP, me);
            assertEquals(before + 1, barriers(me));
            Game.tick(1);
            assertTrue(victim.m_150109_().m_8020_(0).m_41619_(), "nothing returns to the dead");
            victim.m_21153_(20F);
            Game.tick(1);
            assertEquals(15, victim.m_150109_().m_8020_(0).m_41613_());
        } finally {
            for (int i = 0; i < me.m_150109_().m_6643_(); i++)
                if (me.m_150109_().m_8020_(i).m_150930_(Items.f_42616_)) me.m_150109_().m_6836_(i, ItemStack.f_41583_);
            Game.server().m_6846_().m_11286_(victim);
        }
    }

    private static int barriers(ServerPlayer p) {
        int n = 0;
        for (int i = 0; i < p.m_150109_().m_6643_(); i++)
            if (p.m_150109_().m_8020_(i).m_150930_(Items.f_42616_)) n += p.m_150109_().m_8020_(i).m_41613_();
        return n;
    }
}
