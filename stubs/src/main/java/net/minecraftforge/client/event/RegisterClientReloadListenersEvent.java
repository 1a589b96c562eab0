// Stand-in for Minecraft Forge: net.minecraftforge.client.event.RegisterClientReloadListenersEvent (mod bus: client resource reload listeners).
package net.minecraftforge.client.event;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

import java.util.ArrayList;
import java.util.List;

public class RegisterClientReloadListenersEvent extends Event implements IModBusEvent {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    /**
     * Only listed here; Forge registers it with the client resource manager.
     */
    public void registerReloadListener(PreparableReloadListener reloadListener) { listeners.add(reloadListener); }
    public List<PreparableReloadListener> getListeners() { return listeners; }
}
