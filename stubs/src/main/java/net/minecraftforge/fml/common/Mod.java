// Stand-in for Minecraft Forge: net.minecraftforge.fml.common.Mod (the mod's entry class; its id) and Mod.EventBusSubscriber
// (a class whose static @SubscribeEvent methods the loader registers on the MOD or FORGE bus, on the sides named).
package net.minecraftforge.fml.common;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import java.lang.annotation.*;
import java.util.function.Supplier;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Mod {
    String value();

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface EventBusSubscriber {
        Dist[] value() default { Dist.CLIENT, Dist.DEDICATED_SERVER };
        String modid() default "";
        Bus bus() default Bus.FORGE;

        enum Bus {
            FORGE(() -> MinecraftForge.EVENT_BUS),
            MOD(() -> FMLJavaModLoadingContext.get().getModEventBus());

            private final Supplier<IEventBus> busSupplier;
            Bus(Supplier<IEventBus> eventBusSupplier) { busSupplier = eventBusSupplier; }
            public Supplier<IEventBus> bus() { return busSupplier; }
        }
    }
}
