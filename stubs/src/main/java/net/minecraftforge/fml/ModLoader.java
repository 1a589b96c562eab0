// Stand-in for Minecraft Forge: net.minecraftforge.fml.ModLoader (posts a mod-bus event to every loaded mod, in load order).
package net.minecraftforge.fml;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;

public class ModLoader {
    private static final ModLoader INSTANCE = new ModLoader();

    public static ModLoader get() { return INSTANCE; }

    public <T extends Event> void postEvent(T event) {
        for (ModContainer mod : ModList.get().getMods()) if (mod instanceof FMLModContainer fml) fml.acceptEvent(event);
    }
}
