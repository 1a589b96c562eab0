/*
 * Registers the single-stack prison key item and gates the freeing of a chained mob on it. Freeing
 * runs only on the server. Every chained mob goes through ElbafChains.free. A mob that
 * ChainedRuntime78 marks as Loki first needs the key in hand and a bounty of at least
 * 2,000,000,000 after HakiPolicy82.berries. Once Loki is freed, it records who freed it and turns
 * on that player.
 */
package com.obtevan.demoniclegends.update19830;

import com.obtevan.demoniclegends.integration.ElbafChains;
import com.obtevan.demoniclegends.update19819.ChainedRuntime78;
import com.obtevan.demoniclegends.update19819.Residents78;
import com.obtevan.demoniclegends.update19823.HakiPolicy82;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ObjectHolder;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class Loki89 {
    public static final double X = -15721.18, Z = 6653.77;
    @ObjectHolder(value = "demoniclegends:loki_prison_key", registryName = "minecraft:item") public static Item KEY;

    /**
     * The factory also assigns KEY, so the field is set as soon as the item is registered.
     */
    @SubscribeEvent public static void register(RegisterEvent event) { event.register(ForgeRegistries.Keys.ITEMS, helper -> helper.register(new ResourceLocation("demoniclegends", "loki_prison_key"), newEraCreateKEY143())); }

    /**
     * The bound is inclusive and NaN or infinite bounties fail. For example, 2,000,000,000 with
     * the key passes, and 1,999,999,999 with the key fails.
     */
    public static boolean eligible(double bounty, boolean key) { return Double.isFinite(bounty) && bounty >= 2_000_000_000D && key; }

    public static boolean release(Player player, Mob mob) {
        if (player.m_9236_().f_46443_ || !ElbafChains.chained(mob)) return false;
        boolean loki = ChainedRuntime78.worldLoki(mob);
        // The main hand is checked first, then the off hand. If neither holds the key, the empty
        // stack is used.
        ItemStack key = player.m_21205_().m_150930_(KEY) ? player.m_21205_() : player.m_21206_().m_150930_(KEY) ? player.m_21206_() : ItemStack.f_41583_;
        // A player without the variables capability counts as having zero bounty.
        if (loki && !eligible(player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).map(value -> HakiPolicy82.berries(value.PlayerBounty)).orElse(0D), !key.m_41619_())) {
            // The message is shown above the hotbar rather than in chat.
            player.m_5661_(Component.m_237113_("Freeing Loki requires 2,000,000,000 bounty and Loki's Prison Key from the Elbaph castle chest."), true);
            return false;
        }
        // Eligibility is checked before freeing, and the key is taken only after ElbafChains.free
        // succeeds, so a failed free never costs a key.
        if (!ElbafChains.free(mob)) return false;
        if (loki) {
            // Creative players keep the key, and everyone else loses one.
            if (!player.m_7500_()) key.m_41774_(1);
            Residents78.freed(mob);
            // Stores the freeing player's UUID in the mob's persistent data.
            mob.getPersistentData().m_128362_("LokiFreedBy19830", player.m_20148_());
            mob.m_6710_(player);
            mob.m_6858_(true);
            mob.m_21573_().m_5624_(player, 1.2D);
        }
        return true;
    }

    private Loki89() { }

    private static Item newEraCreateKEY143() { KEY = new Item(new Item.Properties().m_41487_(1)); return KEY; }
}
