// Stand-in for Minecraft Forge: net.minecraftforge.fml.ModLoader (constructs the @Mod classes and posts the mod-bus loading
// events in Forge's order; postEvent posts a mod-bus event to every mod).
package net.minecraftforge.fml;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.*;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.MutableHashedLinkedMap;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.lifecycle.*;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.GameData;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegistryManager;

import java.util.*;

public class ModLoader {
    private static final ModLoader INSTANCE = new ModLoader();
    private EntityRenderersEvent.RegisterRenderers renderers;
    private RegisterKeyMappingsEvent keyMappings;
    private RegisterGuiOverlaysEvent overlays;
    private final Map<CreativeModeTab, List<ItemStack>> tabContents = new LinkedHashMap<>();

    public static ModLoader get() { return INSTANCE; }

    public <T extends Event> void postEvent(T event) {
        for (ModContainer mod : ModList.get().getMods()) if (mod instanceof FMLModContainer fml) fml.acceptEvent(event);
    }

    /** Constructs each @Mod class (its @Mod.EventBusSubscriber classes registered), fills the registries, then posts the setup events; the game tests are registered last. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadMods(Class<?>... modClasses) {
        for (Class<?> modClass : modClasses) new FMLModContainer(modClass).constructMod();
        GameData.postRegisterEvents();
        postEvent(new RegisterCapabilitiesEvent());
        postEvent(new EntityAttributeCreationEvent(ForgeHooks.getAttributesView()));
        Map<EntityType<? extends LivingEntity>, AttributeSupplier.Builder> builders = new LinkedHashMap<>();
        for (EntityType<?> type : net.minecraft.core.registries.BuiltInRegistries.f_256780_)
            if (net.minecraft.world.entity.ai.attributes.DefaultAttributes.m_22301_(type))
                builders.put((EntityType<? extends LivingEntity>) type, new AttributeSupplier.Builder(net.minecraft.world.entity.ai.attributes.DefaultAttributes.m_22297_((EntityType<? extends LivingEntity>) type)));
        ForgeHooks.getAttributesView().forEach((type, supplier) -> builders.put(type, new AttributeSupplier.Builder(supplier)));
        postEvent(new EntityAttributeModificationEvent(builders));
        builders.forEach((type, builder) -> ForgeHooks.getAttributesView().put(type, builder.m_22265_()));
        SpawnPlacementRegisterEvent placements = new SpawnPlacementRegisterEvent();
        postEvent(placements);
        placements.getEntries().forEach((type, e) -> SpawnPlacements.m_21754_((EntityType<Mob>) type, e.placementType(), e.heightmap(), (SpawnPlacements.SpawnPredicate) e.predicate()));
        postEvent(new FMLCommonSetupEvent());
        if (FMLEnvironment.dist == Dist.CLIENT) {
            postEvent(new FMLClientSetupEvent());
            postEvent(keyMappings = new RegisterKeyMappingsEvent());
            postEvent(renderers = new EntityRenderersEvent.RegisterRenderers());
            postEvent(overlays = new RegisterGuiOverlaysEvent());
            postEvent(new RegisterClientReloadListenersEvent());
        } else postEvent(new FMLDedicatedServerSetupEvent());
        postEvent(new InterModEnqueueEvent());
        postEvent(new InterModProcessEvent());
        postEvent(new FMLLoadCompleteEvent());
        buildCreativeTabs();
        net.minecraftforge.gametest.ForgeGameTestHooks.registerGametests();
    }

    /** Each registered creative tab's items: its own display items, then what BuildCreativeModeTabContentsEvent handlers did. */
    public void buildCreativeTabs() {
        tabContents.clear();
        IForgeRegistry<CreativeModeTab> tabs = RegistryManager.ACTIVE.getRegistry(Registries.f_279569_);
        for (CreativeModeTab tab : tabs.getValues()) {
            MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> entries = new MutableHashedLinkedMap<>();
            for (ItemStack stack : tab.m_260957_()) entries.put(stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
            // Forge posts this event whenever a tab's contents are rebuilt in game; here each tab
            // gets it only when buildCreativeTabs runs.
            postEvent(new BuildCreativeModeTabContentsEvent(tab, tabs.getResourceKey(tab).orElse(null), null, true, entries));
            List<ItemStack> items = new ArrayList<>();
            entries.forEach(e -> items.add(e.getKey()));
            tabContents.put(tab, items);
        }
    }
    public Map<CreativeModeTab, List<ItemStack>> getCreativeTabContents() { return tabContents; }

    /** What the client registration events received (null on a dedicated server). */
    public EntityRenderersEvent.RegisterRenderers getRenderers() { return renderers; }
    public RegisterKeyMappingsEvent getKeyMappings() { return keyMappings; }
    public RegisterGuiOverlaysEvent getOverlays() { return overlays; }
}
