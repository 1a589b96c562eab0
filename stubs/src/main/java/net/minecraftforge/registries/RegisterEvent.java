// Stand-in for Minecraft Forge: net.minecraftforge.registries.RegisterEvent (mod bus: posted once per registry to fill it).
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class RegisterEvent extends Event implements IModBusEvent {
    private final ResourceKey<? extends Registry<?>> registryKey;
    private final ForgeRegistry<?> forgeRegistry;

    public RegisterEvent(ResourceKey<? extends Registry<?>> registryKey, ForgeRegistry<?> forgeRegistry) { this.registryKey = registryKey; this.forgeRegistry = forgeRegistry; }

    public ResourceKey<? extends Registry<?>> getRegistryKey() { return registryKey; }
    /**
     * This is never null here, since every registry is a ForgeRegistry. Forge's event can give
     * null for a registry that is not a Forge one, and it also offers getVanillaRegistry, which
     * this stub lacks.
     */
    @SuppressWarnings("unchecked")
    public <T> IForgeRegistry<T> getForgeRegistry() { return (IForgeRegistry<T>) forgeRegistry; }

    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation name, Supplier<T> valueSupplier) {
        if (this.registryKey.m_135782_().equals(registryKey.m_135782_())) ((ForgeRegistry<T>) forgeRegistry).register(name, valueSupplier.get());
    }
    public <T> void register(ResourceKey<? extends Registry<T>> registryKey, Consumer<RegisterHelper<T>> consumer) {
        if (this.registryKey.m_135782_().equals(registryKey.m_135782_())) consumer.accept((name, value) -> register(registryKey, name, () -> value));
    }

    @FunctionalInterface
    public interface RegisterHelper<T> {
        default void register(String name, T value) { register(new ResourceLocation(net.minecraftforge.fml.ModLoadingContext.get().getActiveNamespace(), name), value); }
        default void register(ResourceKey<T> key, T value) { register(key.m_135782_(), value); }
        void register(ResourceLocation name, T value);
    }
}
