/*
 * Defines a devil fruit item that is eaten like food and, when eaten on the server, becomes the
 * player's devil fruit. Eating is allowed only when the player has no fruit yet or already has
 * this one. Use is refused before eating starts, and the check is repeated when eating finishes.
 * The tooltip text depends on the numeric kind.
 */
package com.obtevan.demoniclegends.thorns;

import com.obtevan.demoniclegends.FruitAbility;

import java.util.List;

import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class AbilityFruitItem extends Item {
    public final int kind;

    public AbilityFruitItem(int kind) {
        // Stacks to one, epic rarity, and edible even when the player is not hungry. It restores
        // one hunger point and gives no saturation.
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC)
                .m_41489_(new FoodProperties.Builder().m_38760_(1).m_38758_(0.0F).m_38765_().m_38767_()));
        this.kind = kind;
    }

    // A fruit can be eaten only with no devil fruit yet, or the same one again.
    private boolean canEat(Player player) {
        return player.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY)
                .map(value -> value.PlayerDevilFruit.m_41619_()
                        || value.PlayerDevilFruit.m_150930_(this)).orElse(false);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (!canEat(player)) {
            // The action-bar message is sent only on the server side, so it is not shown twice.
            if (!level.f_46443_) player.m_5661_(Component.m_237113_("You already have a devil fruit."), true);
            // Returns the held stack unchanged, so eating never starts.
            return InteractionResultHolder.m_19098_(player.m_21120_(hand));
        }
        // The default item use begins the eating animation, which later ends in the finish method
        // below.
        return super.m_7203_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            // Checked again because the player's fruit may change while eating; the stack is
            // returned without being consumed.
            if (!canEat(player)) return stack;
            MinepieceModVariables.PlayerVariables variables = player
                    .getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY).orElse(null);
            if (variables != null) {
                // An active avatar from the previous fruit is stopped before the fruit is
                // replaced.
                if (FruitAbility.avatar(player) != null) FruitAbility.stop(player);
                variables.PlayerDevilFruit = new ItemStack(this);
                variables.UseDevilAbilities = true;
                // Resets the stored selection to slot 0, matching the selection made just below.
                player.getPersistentData().m_128405_("LegendsFruitSelect", 0);
                variables.syncPlayerVariables(player);
            }
            FruitAbility.select(player, 0);
        }
        // The default food behaviour then applies the food and uses up the item.
        return super.m_5922_(stack, level, entity);
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> tip, TooltipFlag flag) {
        // Kind 3 is the only kind described as having no transformation; every other kind mentions
        // the G key.
        tip.add(Component.m_237113_(kind == 3 ? "Abilities only \u2022 No transformation" : "G transformation \u2022 C fruit mode"));
        tip.add(Component.m_237113_("MinePiece: C fruit mode \u2022 R select \u2022 Z cast"));
        tip.add(Component.m_237113_("Extra controls: H cast \u2022 J / K select"));
        // Kind 5 and above is tested first. Kind 3 lists thorn abilities, and any other kind falls
        // through to the nightmare abilities.
        tip.add(Component.m_237113_(kind >= 5 ? "Transform before using this Zoan fruit\u2019s abilities"
                : kind == 3 ? "Gun snakes, Crimson Lotus, Thorn Prison, Briar Wall, Thorn Whip, Briar Burst"
                        : "Rain God Zaza \u2022 Nightmare Gate \u2022 Command Nightmares"));
    }
}
