/*
 * Tick hook that swaps a server-side Elder into a combat form once it is alive, has a non-null
 * m_5448_ and has m_21525_ false. Most types go through ElderHooks; saturn becomes the
 * hakminepiece entity when that type is registered. hiddenItem tells CreativeInventory which spawn
 * eggs to leave out. join has an empty body and both replacement lookups return null, so
 * hiddenItem's answer comes only from its fixed type lists.
 */
package com.obtevan.demoniclegends.upgrade;

import com.obtevan.demoniclegends.MinePieceBridge;
import com.obtevan.demoniclegends.elders.ElderForm;
import com.obtevan.demoniclegends.elders.ElderHooks;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Swaps targeting Elders into their combat forms and hides duplicate spawn eggs. */
@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class DuplicateMobs {
    /**
     * HIGHEST priority puts this ahead of other listeners on the same tick event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void elder(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().f_46443_
                || !(event.getEntity() instanceof NativeHumans.Elder elder) || !elder.m_6084_()
                || elder.m_21525_() || elder.m_5448_() == null) return;
        // Only the type path is matched, so the namespace plays no part in picking a form.
        String id = EntityType.m_20613_(elder.m_6095_()).m_135815_();
        switch (id) {
            case "ju_peter" -> ElderHooks.replace(elder, ElderForm.Kind.WORM);
            case "marcus_mars" -> ElderHooks.replace(elder, ElderForm.Kind.MARS);
            case "warcury" -> ElderHooks.replace(elder, ElderForm.Kind.WARCURY);
            case "saturn" -> {
                ResourceLocation hakId = new ResourceLocation("hakminepiece", "jaygarcia_saturn");
                // containsKey is checked first, so an unregistered type gives null and the saturn
                // case does nothing.
                var hakBeast = ForgeRegistries.ENTITY_TYPES.containsKey(hakId)
                        ? ForgeRegistries.ENTITY_TYPES.getValue(hakId) : null;
                if (hakBeast != null && hakBeast.m_20615_(elder.m_9236_()) instanceof Mob beast) {
                    // The elder's saved data, minus Attributes, UUID and Health, is loaded into
                    // the beast, which therefore gets the elder's m_20148_ only through the
                    // explicit m_20084_ call.
                    CompoundTag data = elder.m_20240_(new CompoundTag());
                    data.m_128473_("Attributes"); data.m_128473_("UUID"); data.m_128473_("Health");
                    beast.m_20258_(data); beast.m_20084_(elder.m_20148_()); beast.m_6710_(elder.m_5448_());
                    // Health carries over as a fraction: an elder at 60 of 200 gives a beast with
                    // a maximum of 500 a health of 150.
                    beast.m_21153_(beast.m_21233_() * elder.m_21223_() / elder.m_21233_());
                    elder.m_146870_(); elder.m_9236_().m_7967_(beast);
                }
            }
            default -> {}
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void join(EntityJoinLevelEvent event) {}

    /**
     * Same carry-over as the saturn branch, but with the fraction passed in, the skill value set
     * to 0.0 and the MinePieceBridge skill effect passed to m_21195_.
     */
    private static void spawnReplacement(EntityType<?> type, ServerLevel level, CompoundTag data, Mob incoming,
            float healthFraction) {
        if (type.m_20615_(level) instanceof Mob mob) {
            mob.m_20258_(data); mob.m_20084_(incoming.m_20148_());
            mob.m_21153_(mob.m_21233_() * healthFraction);
            mob.m_6710_(incoming.m_5448_()); mob.getPersistentData().m_128347_("skill", 0.0);
            mob.m_21195_(MinePieceBridge.effect("skill"));
            level.m_7967_(mob);
        }
    }

    public static EntityType<?> replacement(ResourceLocation id) { return null; }
    public static EntityType<?> requestedReplacement(ResourceLocation id) { return null; }
    /**
     * Type paths whose spawn eggs are hidden, matched in any namespace.
     */
    private static final Set<String> BEASTS =
            Set.of("ju_peter_beast", "marcus_mars_beast", "warcury_beast", "saturn_beast", "saturn_yokai");
    public static boolean hiddenItem(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        // Items in the voidcentury namespace are never hidden, and neither is any item that is not
        // a SpawnEggItem.
        if (id == null || id.m_135827_().equals("voidcentury")) return false;
        if (!(item instanceof SpawnEggItem egg)) return false;
        ResourceLocation target = ForgeRegistries.ENTITY_TYPES.getKey(egg.m_43228_(null));
        // With requestedReplacement returning null, target decides: hidden when its path is in
        // BEASTS, when it is hakminepiece:jaygarcia_saturn, or when it is one of four
        // demoniclegends form types; && binds tighter than ||, which pairs each namespace test
        // with its path test.
        return requestedReplacement(target) != null || target != null
                && (BEASTS.contains(target.m_135815_()) || target.m_135827_().equals("hakminepiece")
                && target.m_135815_().equals("jaygarcia_saturn")
                || target.m_135827_().equals("demoniclegends")
                && Set.of("ju_peter_worm", "marcus_mars_itsumade", "warcury_fengxi", "nightmare_serpent")
                .contains(target.m_135815_()));
    }
}
