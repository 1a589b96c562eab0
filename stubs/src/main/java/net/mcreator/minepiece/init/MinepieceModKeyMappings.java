// Stand-in for the MinePiece mod: net.mcreator.minepiece.init.MinepieceModKeyMappings (its technique keys).
package net.mcreator.minepiece.init;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "minepiece", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class MinepieceModKeyMappings {
    public static final KeyMapping KEY_START_TECHNIQUE = new KeyMapping("key.minepiece.key_start_technique", 82, "key.categories.minepiece");
    public static final KeyMapping KEY_CHANGE_TECHNIQUE = new KeyMapping("key.minepiece.key_change_technique", 67, "key.categories.minepiece");

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(KEY_START_TECHNIQUE);
        event.register(KEY_CHANGE_TECHNIQUE);
    }
}
