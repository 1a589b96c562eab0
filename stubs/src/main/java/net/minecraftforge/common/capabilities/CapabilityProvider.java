// Stand-in for Minecraft Forge: net.minecraftforge.common.capabilities.CapabilityProvider (base of the objects that carry
// capabilities: gatherCapabilities posts AttachCapabilitiesEvent for the base class and keeps what was attached).
package net.minecraftforge.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.ForgeEventFactory;

public abstract class CapabilityProvider<B extends CapabilityProvider<B>> implements ICapabilityProvider {
    private final Class<B> baseClass;
    private CapabilityDispatcher capabilities;
    private boolean valid = true;

    protected CapabilityProvider(Class<B> baseClass) { this.baseClass = baseClass; }

    protected final void gatherCapabilities() { gatherCapabilities(null); }
    @SuppressWarnings("unchecked")
    protected final void gatherCapabilities(ICapabilityProvider parent) { capabilities = ForgeEventFactory.gatherCapabilities(baseClass, (B) this, parent); }

    protected final CapabilityDispatcher getCapabilities() { return capabilities; }
    protected final CompoundTag serializeCaps() { return capabilities == null ? null : capabilities.serializeNBT(); }
    protected final void deserializeCaps(CompoundTag tag) { if (capabilities != null) capabilities.deserializeNBT(tag); }
    public void invalidateCaps() { valid = false; if (capabilities != null) capabilities.invalidate(); }
    public void reviveCaps() { valid = true; }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        return valid && capabilities != null ? capabilities.getCapability(cap, side) : LazyOptional.empty();
    }
}
