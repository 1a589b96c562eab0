// Stand-in for Minecraft: net.minecraft.server.Bootstrap (fills the game's registries with the vanilla content once: blocks, items, sounds, entity types, attributes, the spawn eggs tab).
package net.minecraft.server;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public class Bootstrap {
    private static volatile boolean f_135867_;
    public static synchronized void m_135870_() {
        if (f_135867_) return;
        f_135867_ = true;
        for (Class<?> c : new Class<?>[]{net.minecraft.world.level.block.Blocks.class, net.minecraft.world.item.Items.class, net.minecraft.sounds.SoundEvents.class, net.minecraft.world.level.block.entity.BlockEntityType.class}) {
            try { Class.forName(c.getName(), true, c.getClassLoader()); } catch (ClassNotFoundException e) { throw new IllegalStateException(e); }
        }
        // Only the chest block entity type gets an id here; Minecraft's BlockEntityType registers
        // each of its types as its fields are made.
        registerBlockEntityType("chest", net.minecraft.world.level.block.entity.BlockEntityType.f_58918_);
        net.minecraftforge.registries.RegistryManager.ACTIVE.getRegistry(net.minecraft.core.registries.Registries.f_279569_).register(new ResourceLocation("spawn_eggs"),
            net.minecraft.world.item.CreativeModeTab.builder().m_257941_(net.minecraft.network.chat.Component.m_237115_("itemGroup.spawnEggs")).m_257652_()); // its vanilla eggs are not in the stand-in
        for (Field f : net.minecraft.world.entity.ai.attributes.Attributes.class.getFields()) {
            try {
                if (f.get(null) instanceof net.minecraft.world.entity.ai.attributes.Attribute a && !net.minecraftforge.registries.ForgeRegistries.ATTRIBUTES.containsValue(a))
                    net.minecraftforge.registries.ForgeRegistries.ATTRIBUTES.register(new ResourceLocation(a.m_22087_().replace("attribute.name.", "")), a);
            } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        }
        for (Field f : EntityType.class.getFields()) {
            if (!Modifier.isStatic(f.getModifiers()) || f.getType() != EntityType.class) continue;
            try {
                EntityType<?> type = (EntityType<?>) f.get(null);
                if (type != null && BuiltInRegistries.f_256780_.m_7981_(type) == null) Registry.m_122965_(BuiltInRegistries.f_256780_, new ResourceLocation(type.toString()), type);
            } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
        }
    }
    private static void registerBlockEntityType(String id, net.minecraft.world.level.block.entity.BlockEntityType<?> type) {
        if (BuiltInRegistries.f_257049_.m_7981_(type) == null) Registry.m_122965_(BuiltInRegistries.f_257049_, new ResourceLocation(id), type);
    }
}
