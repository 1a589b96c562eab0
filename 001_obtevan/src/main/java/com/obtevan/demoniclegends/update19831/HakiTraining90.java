/*
 * Registers three single-stack haki training items, lists them in this mod's creative tabs, and
 * raises a player's haki level by one each time an item is used on the server. Registration calls
 * the factory methods, which fill the static ARM, OBS and KING fields. The creative tab listener
 * reads those fields, so it relies on registration having run first. On use, Trainer reads the
 * learned level through Haki82 and bumps it with next. It then writes the level and mode into the
 * Haki82 player data, syncs an attribute, applies an effect and grants advancements.
 */
package com.obtevan.demoniclegends.update19831;

import com.obtevan.demoniclegends.update19823.Haki82;

import net.mcreator.minepiece.init.MinepieceModAttributes;
import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ObjectHolder;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class HakiTraining90 {
  /**
   * Negative input counts as 0 and the result is capped at 10, so -3 gives 1, 4 gives 5 and 10
   * stays 10.
   */
  public static int next(int current) {
    return Math.min(10, Math.max(0, current) + 1);
  }

  /**
   * Grants every remaining criterion of the named advancement in the minepiece namespace. If the
   * server has no such advancement, nothing happens.
   */
  private static void award(ServerPlayer player, String id) {
    Advancement advancement =
        player.m_20194_().m_129889_().m_136041_(new ResourceLocation("minepiece", id));
    if (advancement != null)
      for (String criterion : player.m_8960_().m_135996_(advancement).m_8219_())
        player.m_8960_().m_135988_(advancement, criterion);
  }

  @SubscribeEvent
  public static void register(RegisterEvent event) {
    event.register(ForgeRegistries.Keys.ITEMS, helper -> {
      helper.register(new ResourceLocation("demoniclegends", "armament_haki_trainer"), newEraCreateARM143());
      helper.register(new ResourceLocation("demoniclegends", "observation_haki_trainer"), newEraCreateOBS143());
      helper.register(new ResourceLocation("demoniclegends", "supreme_king_haki_trainer"), newEraCreateKING143());
    });
  }

  @SubscribeEvent
  public static void tab(BuildCreativeModeTabContentsEvent event) {
    // Only tabs whose key namespace is demoniclegends receive the three trainers.
    if (event.getTabKey().m_135782_().m_135827_().equals("demoniclegends")) {
      event.accept(() -> ARM);
      event.accept(() -> OBS);
      event.accept(() -> KING);
    }
  }

  @ObjectHolder(value = "demoniclegends:armament_haki_trainer", registryName = "minecraft:item")
  public static Item ARM;
  private static Item newEraCreateARM143() {
    ARM = new Trainer(1);
    return ARM;
  }

  @ObjectHolder(value = "demoniclegends:observation_haki_trainer", registryName = "minecraft:item")
  public static Item OBS;
  private static Item newEraCreateOBS143() {
    OBS = new Trainer(3);
    return OBS;
  }

  @ObjectHolder(value = "demoniclegends:supreme_king_haki_trainer", registryName = "minecraft:item")
  public static Item KING;
  private static Item newEraCreateKING143() {
    KING = new Trainer(2);
    return KING;
  }

  private static final class Trainer extends Item {
    /**
     * Set to 1 for armament, 3 for observation and 2 for supreme king. It selects the data key
     * suffix, the attribute, the effect and the advancement.
     */
    final int action;

    Trainer(int action) {
      super(new Properties().m_41487_(1));
      this.action = action;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player user, InteractionHand hand) {
      // Non-server players, such as the client copy, skip the level change and only return the
      // held stack.
      if (user instanceof ServerPlayer player) {
        int next = next(Haki82.learned(player, action));
        CompoundTag data = Haki82.data(player);
        // Writes the new level under "level" plus the action number, for example level3 for
        // observation, and sets that haki's mode to 1.
        data.m_128405_("level" + action, next);
        data.m_128405_("mode" + action, 1);
        // Supreme king (action 2) has no level attribute, so only armament and observation get
        // their attribute base value set.
        Attribute locked = action == 1 ? MinepieceModAttributes.ARMAMENT_HAKI_LEVEL.get()
          : action == 3 ? MinepieceModAttributes.OBSERVATION_HAKI_LEVEL.get() : null;
        if (locked != null && player.m_21051_(locked) != null) player.m_21051_(locked).m_22100_(next);
        // Amplifier is next - 1, so level 1 gives amplifier 0. The effect is not ambient and has
        // no particles but shows an icon.
        player.m_7292_(new MobEffectInstance(Haki82.effect(action), Integer.MAX_VALUE, next - 1, false, false, true));
        String advancement = action == 1 ? "skill_armament_haki"
          : action == 3 ? "skill_observation_haki" : "skill_haoshoku_haki";
        award(player, advancement);
        // The max advancement is only granted at level 10, and never for supreme king.
        if (next == 10 && action != 2) award(player, advancement + "_max");
        Haki82.send(player, false, "Haki level " + next + " / 10");
      }
      return InteractionResultHolder.m_19092_(user.m_21120_(hand), world.f_46443_);
    }
  }

  private HakiTraining90() {
  }
}
