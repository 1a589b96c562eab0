// Stand-in for Minecraft Forge: net.minecraftforge.fml.javafmlmod.FMLModContainer (one @Mod class with its own mod event bus).
// The launcher makes one per @Mod class, calls constructMod(), then posts the mod-bus events through acceptEvent().
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class FMLModContainer extends ModContainer {
    private final Class<?> modClass;
    private final EventBus eventBus;
    private final FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(this);
    private Object modInstance;

    public FMLModContainer(Class<?> modClass) {
        super(modClass.getAnnotation(Mod.class).value());
        this.modClass = modClass;
        eventBus = new EventBus(modId);
        ModList.get().add(this);
    }

    FMLJavaModLoadingContext context() { return context; }
    public IEventBus getEventBus() { return eventBus; }
    @Override public Object getMod() { return modInstance; }

    /** Constructs the @Mod class with this mod active, then registers its @Mod.EventBusSubscriber classes. */
    public void constructMod() {
        ModLoadingContext.get().setActiveContainer(this);
        try {
            modInstance = modClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
            throw new RuntimeException("Failed to create mod instance. ModID: " + modId + ", class " + modClass.getName(), cause);
        }
        AutomaticEventSubscriber.inject(this, modClass, FMLEnvironment.dist);
    }

    /** Posts a mod-bus event with this mod active (FMLJavaModLoadingContext.get() answers for it). */
    public boolean acceptEvent(Event event) {
        ModLoadingContext.get().setActiveContainer(this);
        return eventBus.post(event);
    }
}
