// Stand-in for Minecraft Forge: net.minecraftforge.client.event.RegisterGuiOverlaysEvent (mod bus: HUD layers in drawing order).
package net.minecraftforge.client.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.IModBusEvent;

import java.util.*;

public class RegisterGuiOverlaysEvent extends Event implements IModBusEvent {
    private final Map<ResourceLocation, IGuiOverlay> overlays;
    private final List<ResourceLocation> orderedOverlays;

    public RegisterGuiOverlaysEvent() { this(new HashMap<>(), new ArrayList<>()); }
    public RegisterGuiOverlaysEvent(Map<ResourceLocation, IGuiOverlay> overlays, List<ResourceLocation> orderedOverlays) { this.overlays = overlays; this.orderedOverlays = orderedOverlays; }

    public void registerBelowAll(String id, IGuiOverlay overlay) { register(0, id, overlay); }
    public void registerAboveAll(String id, IGuiOverlay overlay) { register(orderedOverlays.size(), id, overlay); }
    /**
     * An unregistered other puts the overlay at the bottom, index 0, here; Forge throws instead.
     */
    public void registerBelow(ResourceLocation other, String id, IGuiOverlay overlay) { register(Math.max(0, orderedOverlays.indexOf(other)), id, overlay); }
    /**
     * An unregistered other puts the overlay on top here; Forge throws instead.
     */
    public void registerAbove(ResourceLocation other, String id, IGuiOverlay overlay) { int i = orderedOverlays.indexOf(other); register(i < 0 ? orderedOverlays.size() : i + 1, id, overlay); }

    private void register(int index, String id, IGuiOverlay overlay) {
        ResourceLocation key = new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
        if (overlays.putIfAbsent(key, overlay) != null) throw new IllegalStateException("Overlay already registered: " + key);
        orderedOverlays.add(index, key);
    }
    public Map<ResourceLocation, IGuiOverlay> getOverlays() { return overlays; }
    public List<ResourceLocation> getOrderedOverlays() { return orderedOverlays; }
}
