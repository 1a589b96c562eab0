// Stand-in for Minecraft Forge: net.minecraftforge.common.capabilities.CapabilityDispatcher (the providers attached to one object).
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

import java.util.*;

public final class CapabilityDispatcher implements ICapabilitySerializable<CompoundTag> {
    private final Map<ResourceLocation, ICapabilityProvider> caps;
    private final List<Runnable> listeners;

    /**
     * This stub has no constructor that takes a parent provider, unlike Forge's dispatcher, which
     * can also take one and look it up along with the attached providers.
     */
    public CapabilityDispatcher(Map<ResourceLocation, ICapabilityProvider> list, List<Runnable> listeners) {
        caps = new LinkedHashMap<>(list); this.listeners = List.copyOf(listeners);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        for (ICapabilityProvider c : caps.values()) {
            LazyOptional<T> ret = c.getCapability(cap, side);
            if (ret == null) throw new IllegalStateException("Provider " + c.getClass() + " returned null from getCapability");
            if (ret.isPresent()) return ret;
        }
        return LazyOptional.empty();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public CompoundTag serializeNBT() {
        CompoundTag nbt = new CompoundTag();
        caps.forEach((id, c) -> { if (c instanceof INBTSerializable s) nbt.m_128365_(id.toString(), s.serializeNBT()); });
        return nbt;
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override public void deserializeNBT(CompoundTag nbt) {
        caps.forEach((id, c) -> { if (c instanceof INBTSerializable s && nbt.m_128441_(id.toString())) s.deserializeNBT(nbt.m_128423_(id.toString())); });
    }
    public void invalidate() { listeners.forEach(Runnable::run); }
}
