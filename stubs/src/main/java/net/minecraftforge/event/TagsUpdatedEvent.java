// Stand-in for Minecraft Forge: net.minecraftforge.event.TagsUpdatedEvent (tags were loaded or received).
package net.minecraftforge.event;

import net.minecraft.core.RegistryAccess;
import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {
    public enum UpdateCause { SERVER_DATA_LOAD, CLIENT_PACKET_RECEIVED }

    private final RegistryAccess registryAccess;
    private final UpdateCause updateCause;

    /**
     * isIntegratedServerConnection is ignored in this stub, whereas Forge keeps it for
     * shouldUpdateStaticData.
     */
    public TagsUpdatedEvent(RegistryAccess registryAccess, boolean fromClientPacket, boolean isIntegratedServerConnection) {
        this.registryAccess = registryAccess;
        updateCause = fromClientPacket ? UpdateCause.CLIENT_PACKET_RECEIVED : UpdateCause.SERVER_DATA_LOAD;
    }
    public RegistryAccess getRegistryAccess() { return registryAccess; }
    public UpdateCause getUpdateCause() { return updateCause; }
}
