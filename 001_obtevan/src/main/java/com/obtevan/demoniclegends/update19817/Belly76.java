/*
 * Keeps a per-player Belly balance, clamped to 0..LIMIT, in the saved NBT from Factions73, and
 * pays kill rewards. Every read goes through balance, which migrates the old voidcentury_belly
 * value on first access. Debit, credit and pay all call it before writing, so the migration cannot
 * later overwrite a newer balance.
 */
package com.obtevan.demoniclegends.update19817;

import com.obtevan.demoniclegends.update19814.Factions73;
import com.obtevan.demoniclegends.update19831.EconomyRules90;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "demoniclegends"
)
public final class Belly76 {
    /**
     * Upper bound for every balance and transfer; the methods below repeat this value as a
     * literal.
     */
    public static final long LIMIT = 9000000000000L;

    /**
     * Restituisce il NBT salvato del giocatore.
     * @param player
     */
    public static CompoundTag data(ServerPlayer player) {
        return Factions73.saved(player);
    }

    public static long balance(ServerPlayer player) {
        CompoundTag data = data(player);
        // migrazione una tantum del vecchio saldo voidcentury_belly
        if (!data.m_128471_("BellyMigrated19817")) {
            data.m_128379_("BellyMigrated19817", true);
            // The larger of the two legacy tags, clamped, replaces whatever Belly19817 held.
            long legacy = Math.max(0L, Math.min(9000000000000L, Math.max(data.m_128454_("voidcentury_belly"), player.getPersistentData().m_128454_("voidcentury_belly"))));
            data.m_128356_("Belly19817", legacy);
        }

        return Math.max(0L, Math.min(9000000000000L, data.m_128454_("Belly19817")));
    }

    public static boolean debit(ServerPlayer player, long amount) {
        long balance = balance(player);
        // A zero amount succeeds without change; negative amounts and overdrafts return false and
        // leave the balance alone.
        if (amount >= 0L && balance >= amount) {
            data(player).m_128356_("Belly19817", balance - amount);
            return true;
        } else {
            return false;
        }
    }

    public static void credit(ServerPlayer player, long amount) {
        if (amount > 0L) {
            // Both terms are at most 9e12, so the sum cannot overflow a long: 8.5e12 plus 1e12 is
            // capped to 9e12.
            data(player).m_128356_("Belly19817", Math.min(9000000000000L, balance(player) + Math.min(9000000000000L, amount)));
        }
    }

    public static boolean pay(ServerPlayer from, ServerPlayer to, long amount) {
        // The recipient's headroom is checked first so the cap never clips the credit; a recipient
        // holding 8.99e12 cannot receive 2e10. Debit runs before credit, so a failed debit moves
        // nothing.
        if (from != to && amount > 0L && amount <= 9000000000000L && balance(to) <= 9000000000000L - amount) {
            if (!debit(from, amount)) {
                return false;
            } else {
                credit(to, amount);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Premia il giocatore che uccide un mob di questi mod.
     * @param event
     */
    @SubscribeEvent
    public static void reward(LivingDeathEvent event) {
        // Player deaths pay nothing; only mobs from the three listed namespaces reward a resolved
        // killer.
        if (!(event.getEntity() instanceof Player)) {
            ServerPlayer player = Prison76.killer(event.getSource(), event.getEntity().m_20194_());
            if (player != null) {
                String mod = Belly76.EntityTypeId.namespace(event.getEntity());
                if (mod.equals("minepiece") || mod.equals("demoniclegends") || mod.equals("neronaimu")) {
                    // The base is five times max health, clamped to 25..5000: 20 gives 100, 3
                    // gives 25, 2000 gives 5000. EconomyRules90 then adjusts it.
                    long base = Math.max(25L, Math.min(5000L, (long)(event.getEntity().m_21233_() * 5.0F)));
                    long reward = EconomyRules90.reward(player, base);
                    credit(player, reward);
                    player.m_5661_(Component.m_237113_("+" + reward + " Belly  •  " + balance(player)), true);
                }
            }
        }
    }

    private static final class EntityTypeId {
        static String namespace(Entity entity) {
            // Namespace of the entity type's registry key.
            return EntityType.m_20613_(entity.m_6095_()).m_135827_();
        }
    }

    private Belly76() {
    }
}
