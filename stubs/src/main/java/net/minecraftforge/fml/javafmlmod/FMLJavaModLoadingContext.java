// Stand-in for Minecraft Forge: net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext (the mod bus of the mod being loaded).
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModLoadingContext;

public class FMLJavaModLoadingContext {
    private final FMLModContainer container;

    FMLJavaModLoadingContext(FMLModContainer container) { this.container = container; }

    public static FMLJavaModLoadingContext get() {
        ModContainer active = ModLoadingContext.get().getActiveContainer();
        // This throws when no FML mod is active, where Forge's get() yields null.
        if (!(active instanceof FMLModContainer c)) throw new IllegalStateException("No mod is being loaded");
        return c.context();
    }
    public IEventBus getModEventBus() { return container.getEventBus(); }
}
