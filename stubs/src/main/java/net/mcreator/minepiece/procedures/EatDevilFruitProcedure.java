// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.EatDevilFruitProcedure (a player eats a devil
// fruit, one of MinePiece's or a stack in the tag minepiece:devil_fruit: it becomes the player's fruit, unless the player
// already has one).
package net.mcreator.minepiece.procedures;

import net.mcreator.minepiece.item.ItemDevilFruitItem;
import net.mcreator.minepiece.network.MinepieceModVariables;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "minepiece")
public class EatDevilFruitProcedure {
    /** MinePiece's own fruits are its tag's entries; the stand-in, which ships no data of its own, knows them by their class. */
    @SubscribeEvent
    public static void onUseItemFinish(LivingEntityUseItemEvent.Finish event) {
        Entity entity = event.getEntity();
        ItemStack stack = event.getItem();
        if (entity == null || !(stack.m_41720_() instanceof ItemDevilFruitItem || stack.m_204117_(ItemTags.create(new ResourceLocation("minepiece", "devil_fruit"))))) return;
        execute(event, entity.m_9236_(), entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), entity, stack);
    }

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemstack) {
        execute(null, world, x, y, z, entity, itemstack);
    }

    private static void execute(Event event, LevelAccessor world, double x, double y, double z, Entity entity, ItemStack itemstack) {
        if (entity == null || itemstack == null) return;
        entity.getCapability(MinepieceModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(variables -> {
            if (!variables.PlayerDevilFruit.m_41619_()) return;
            variables.PlayerDevilFruit = itemstack.m_41777_();
            variables.PlayerDevilFruit.m_41764_(1);
            variables.UseDevilAbilities = true;
            variables.syncPlayerVariables(entity);
        });
    }
}
