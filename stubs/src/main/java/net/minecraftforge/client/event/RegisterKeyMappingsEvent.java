// Stand-in for Minecraft Forge: net.minecraftforge.client.event.RegisterKeyMappingsEvent (mod bus: the key mappings; the event keeps them).
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

import java.util.ArrayList;
import java.util.List;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> keyMappings;

    public RegisterKeyMappingsEvent() { this(new ArrayList<>()); }
    public RegisterKeyMappingsEvent(List<KeyMapping> keyMappings) { this.keyMappings = keyMappings; }
    /**
     * Only listed here; Forge appends it to the game options' key mappings.
     */
    public void register(KeyMapping key) { keyMappings.add(key); }
    public List<KeyMapping> getKeyMappings() { return keyMappings; }
}
