// Stand-in for Minecraft Forge: net.minecraftforge.client.event.ModelEvent (mod bus: extra models to load; the baked models may be replaced).
package net.minecraftforge.client.event;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

import java.util.Map;
import java.util.Set;

public abstract class ModelEvent extends Event implements IModBusEvent {
    public static class RegisterAdditional extends ModelEvent {
        private final Set<ResourceLocation> models;
        public RegisterAdditional(Set<ResourceLocation> models) { this.models = models; }
        public void register(ResourceLocation model) { models.add(model); }
    }

    public static class ModifyBakingResult extends ModelEvent {
        private final Map<ResourceLocation, BakedModel> models;
        public ModifyBakingResult(Map<ResourceLocation, BakedModel> models) { this.models = models; }
        /**
         * Forge's ModifyBakingResult also has getModelBakery(); this stub gives only the model
         * map.
         */
        public Map<ResourceLocation, BakedModel> getModels() { return models; }
    }
}
