// Stand-in for Minecraft Forge: net.minecraftforge.registries.GameData (posts RegisterEvent for every registry on every mod bus,
// in the game's order, then fills the @ObjectHolder fields).
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.*;

public class GameData {
    private static final List<String> ORDER = List.of("sound_event", "fluid", "mob_effect", "block", "enchantment", "entity_type", "item",
            "potion", "particle_type", "block_entity_type", "menu", "recipe_serializer", "attribute");

    public static void postRegisterEvents() {
        Objects.requireNonNull(ForgeRegistries.ITEMS);
        Objects.requireNonNull(net.minecraftforge.common.ForgeMod.SWIM_SPEED);
        List<ForgeRegistry<?>> registries = new ArrayList<>(RegistryManager.ACTIVE.getRegistries());
        // Registries go by their place in ORDER: minecraft:item ranks 6. Any registry not listed,
        // such as minecraft:creative_mode_tab or any mod's, ranks 13 and keeps its creation order,
        // since List.sort is stable. Forge instead follows the game's full registry order and
        // sorts the rest by name.
        registries.sort(Comparator.comparingInt(r -> {
            ResourceLocation id = r.getRegistryName();
            int i = id.m_135827_().equals("minecraft") ? ORDER.indexOf(id.m_135815_()) : -1;
            return i < 0 ? ORDER.size() : i;
        }));
        List<AutomaticEventSubscriber.Holder> holders = new ArrayList<>();
        for (ModContainer mod : ModList.get().getMods())
            if (mod instanceof FMLModContainer fml && fml.getMod() != null) holders.addAll(AutomaticEventSubscriber.scanObjectHolders(fml.getMod().getClass()));
        for (ForgeRegistry<?> registry : registries) {
            net.minecraftforge.common.ForgeMod.bus().post(new RegisterEvent(registry.getRegistryKey(), registry));
            for (ModContainer mod : ModList.get().getMods())
                if (mod instanceof FMLModContainer fml) fml.acceptEvent(new RegisterEvent(registry.getRegistryKey(), registry));
            applyObjectHolders(registry, holders);
        }
    }

    private static void applyObjectHolders(ForgeRegistry<?> registry, List<AutomaticEventSubscriber.Holder> holders) {
        for (AutomaticEventSubscriber.Holder h : new LinkedHashSet<>(holders)) {
            if (h.registryName() == null || !new ResourceLocation(h.registryName()).equals(registry.getRegistryName())) continue;
            Object value = registry.getValue(new ResourceLocation(h.value()));
            if (value == null) continue;
            try {
                Field f = Class.forName(h.className(), true, GameData.class.getClassLoader()).getDeclaredField(h.field());
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                f.setAccessible(true);
                f.set(null, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot fill @ObjectHolder " + h, e);
            }
        }
    }
}
