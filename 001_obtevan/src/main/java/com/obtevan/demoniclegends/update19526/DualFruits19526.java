/*
 * Lets players whose PlayerSkill1 is 604 hold two devil fruits. The fruits are kept in a
 * persistent compound under ROOT, with slots First and Second and an Active index. consume
 * intercepts eating: it saves any fruit already held as First, checks DualFruitRule19546, runs the
 * native eating logic with NATIVE set, then stores the new fruit in the next slot. cycle swaps the
 * Active slot into the capability. skipNative reads the game-time stamp that consume writes, while
 * the tick and clone handlers keep the Enabled flag, the data and the client sync in place.
 */
package com.obtevan.demoniclegends.update19526;

import com.obtevan.demoniclegends.FruitAbility;
import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.fruits.FruitCatalog;
import com.obtevan.demoniclegends.update19528.UpdateNetwork19528;
import com.obtevan.demoniclegends.update19546.DualFruitRule19546;

import net.mcreator.minepiece.init.MinepieceModMobEffects;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.mcreator.minepiece.procedures.EatDevilFruitProcedure;
import net.mcreator.minepiece.procedures.UpdateSelectTechniqueProcedure;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class DualFruits19526 {
    public static final String ROOT = "BlackbeardFruits19526";
    // Set while the native fruit-eating logic runs on behalf of consume().
    private static final ThreadLocal<Boolean> NATIVE = ThreadLocal.withInitial(() -> false);

    public static CompoundTag data(Entity player) {
        return player.getPersistentData().m_128469_(ROOT);
    }

    public static void save(Entity player, CompoundTag tag) {
        player.getPersistentData().m_128365_(ROOT, tag);
    }

    /**
     * Returns true only when PlayerSkill1 equals exactly 604. A player without the capability gets
     * false.
     */
    public static boolean eligible(Entity player) {
        return player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(vars -> vars.PlayerSkill1 == 604d).orElse(false);
    }

    /**
     * Counts filled slots, from 0 to 2; Active is not part of the count.
     */
    public static int count(CompoundTag data) {
        return (data.m_128441_("First") ? 1 : 0) + (data.m_128441_("Second") ? 1 : 0);
    }

    public static boolean fruit(ItemStack stack) {
        return FruitCatalog.fruit(stack);
    }

    public static boolean processing() { return NATIVE.get(); }

    /**
     * True only on the same game tick as this player's last consume, and only outside the native
     * call. For example, a consume at tick 1200 stores 1200, so a check at tick 1201 returns
     * false.
     */
    public static boolean skipNative(Entity player) {
        return !processing() && eligible(player)
                && player.getPersistentData().m_128441_("DualFruitConsumed19526")
                && player.getPersistentData().m_128454_("DualFruitConsumed19526") == player.m_9236_().m_46467_();
    }

    public static void cycle(ServerPlayer player) {
        if (!eligible(player)) return;
        if (!player.m_6084_()) return;
        CompoundTag data = data(player);
        if (count(data) != 2) return;
        if (player.m_21023_(MinepieceModMobEffects.SKILL.get())) {
            player.m_5661_(Component.m_237113_("Finish your current technique before switching fruits."), true);
            return;
        }
        // Active 1 gives 2. Active 2, or a missing Active read as 0, gives 1.
        int next = data.m_128451_("Active") == 1 ? 2 : 1;

        // Ability, action, the gear effect and two further entity states are reset before the
        // fruit changes, so nothing from the old fruit carries over.
        FruitAbility.stop(player);
        MinePieceBridge.clearAction(player);
        player.m_21195_(MinepieceModMobEffects.GEAR.get());
        player.m_20242_(false);
        player.m_6210_();

        MinepieceModVariables.PlayerVariables vars = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (vars == null) return;
        // The stored tag is turned back into a stack and synced before the technique list is
        // rebuilt for it.
        vars.PlayerDevilFruit = ItemStack.m_41712_(data.m_128469_(next == 1 ? "First" : "Second"));
        vars.UseDevilAbilities = true;
        vars.syncPlayerVariables(player);
        data.m_128405_("Active", next);
        save(player, data);
        UpdateSelectTechniqueProcedure.execute(player.m_9236_(), player);
        player.m_5661_(Component.m_237113_("Active Devil Fruit: " + vars.PlayerDevilFruit.m_41786_().getString()), true);
        UpdateNetwork19528.fruits(player);
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        CompoundTag old = data(event.getOriginal());
        // The data is copied only once Enabled has been set. A copy of the tag is saved rather
        // than the old entity's own tag.
        if (old.m_128471_("Enabled")) save(event.getEntity(), old.m_6426_());
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // Every 20 ticks an eligible player is marked Enabled, and gets a fruit sync if any slot
        // is filled.
        if (player.f_19797_ % 20 != 0 || !eligible(player)) return;
        CompoundTag data = data(player);
        data.m_128379_("Enabled", true);
        save(player, data);
        if (count(data) > 0) UpdateNetwork19528.fruits(player);
    }

    public static ItemStack consume(ItemStack stack, Level level, LivingEntity entity) {
        // Returns null and changes nothing when already inside the native call, or for non-player
        // entities, ineligible players and non-fruit items.
        if (processing() || !(entity instanceof ServerPlayer player) || !eligible(player) || !fruit(stack)) return null;
        MinepieceModVariables.PlayerVariables vars = player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
        if (vars == null) return null;
        CompoundTag data = data(player);
        data.m_128379_("Enabled", true);
        // On the first intercepted eat, a fruit the player already held is saved as First so that
        // it is kept.
        if (count(data) == 0 && fruit(vars.PlayerDevilFruit)) data.m_128365_("First", vars.PlayerDevilFruit.m_41739_(new CompoundTag()));
        player.getPersistentData().m_128356_("DualFruitConsumed19526", level.m_46467_());
        // While fewer than two slots are filled, the rule receives the count, the registry id of
        // First (empty when there is none) and the new item's id. A refusal saves the data, shows
        // a message and returns the stack unchanged.
        if (count(data) < 2
                && !DualFruitRule19546.allowed(count(data), count(data) == 0 ? "" : BuiltInRegistries.f_257033_.m_7981_(ItemStack.m_41712_(data.m_128469_("First")).m_41720_()).toString(),
                BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString())) {
            save(player, data);
            player.m_5661_(Component.m_237113_("Blackbeard must eat the Yami Yami no Mi first before eating a second Devil Fruit."), true);
            return stack;
        }
        // A third fruit uses up one item, causes an explosion of power 4 one block above the
        // player, then sets health to zero and calls the death method.
        if (count(data) >= 2) {
            save(player, data);
            stack.m_41774_(1);
            level.m_254849_(player, player.m_20185_(), player.m_20186_() + 1d, player.m_20189_(), 4f, Level.ExplosionInteraction.MOB);
            player.m_21153_(0f);
            player.m_6667_(player.m_269291_().m_269264_());
            return stack;
        }
        FruitAbility.stop(player);
        MinePieceBridge.clearAction(player);
        player.m_21195_(MinepieceModMobEffects.GEAR.get());
        player.m_20242_(false);
        player.m_6210_();
        // The slot is 1 when the player has no fruit stored and 2 when First is already filled.
        int slot = count(data) + 1;
        // Only a single-item copy is stored, so a slot never holds the stack's full count.
        ItemStack fruitToUse = stack.m_41777_();
        fruitToUse.m_41764_(1);
        ItemStack previous = vars.PlayerDevilFruit.m_41777_();
        NATIVE.set(true);
        ItemStack result;
        try {
            // The held fruit is cleared first so the native logic sees the player as having none.
            // If that logic leaves no fruit set, EatDevilFruitProcedure runs directly with the
            // copy.
            vars.PlayerDevilFruit = ItemStack.f_41583_;
            vars.syncPlayerVariables(player);
            result = stack.m_41671_(level, player);
            if (!fruit(vars.PlayerDevilFruit)) EatDevilFruitProcedure.execute(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player, fruitToUse);
            vars.PlayerDevilFruit = fruitToUse;
            vars.UseDevilAbilities = true;
            vars.syncPlayerVariables(player);
        } catch (RuntimeException ex) {
            vars.PlayerDevilFruit = previous;
            vars.syncPlayerVariables(player);
            throw ex;
        } finally {
            NATIVE.remove();
        }
        data.m_128365_(slot == 1 ? "First" : "Second", fruitToUse.m_41739_(new CompoundTag()));
        data.m_128405_("Active", slot);
        save(player, data);
        // The effect lasts Integer.MAX_VALUE ticks, with its ambient and visible flags off.
        player.m_7292_(new MobEffectInstance(MinepieceModMobEffects.DEVIL_FRUIT_USER.get(), Integer.MAX_VALUE, 0, false, false));
        UpdateSelectTechniqueProcedure.execute(level, player);
        player.m_5661_(Component.m_237113_("Blackbeard: " + slot + "/2 Devil Fruits. Use Cycle Devil Fruit to switch powers."), true);
        UpdateNetwork19528.fruits(player);
        return result;
    }
}
