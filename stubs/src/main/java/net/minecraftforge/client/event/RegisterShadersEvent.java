// Stand-in for Minecraft Forge: net.minecraftforge.client.event.RegisterShadersEvent (mod bus: shaders to load; each is handed to its callback).
package net.minecraftforge.client.event;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class RegisterShadersEvent extends Event implements IModBusEvent {
    private final ResourceProvider resourceProvider;
    private final List<Map.Entry<ShaderInstance, Consumer<ShaderInstance>>> shaderList;

    public RegisterShadersEvent(ResourceProvider resourceProvider, List<Map.Entry<ShaderInstance, Consumer<ShaderInstance>>> shaderList) { this.resourceProvider = resourceProvider; this.shaderList = shaderList; }
    public RegisterShadersEvent(ResourceProvider resourceProvider) { this(resourceProvider, new ArrayList<>()); }
    public ResourceProvider getResourceProvider() { return resourceProvider; }
    /** The shader is kept and given to onLoaded. */
    public void registerShader(ShaderInstance shaderInstance, Consumer<ShaderInstance> onLoaded) {
        shaderList.add(Map.entry(shaderInstance, onLoaded));
        // Called at once here; in Forge the game runs each callback after the event, once the
        // shaders are loaded.
        onLoaded.accept(shaderInstance);
    }
}
