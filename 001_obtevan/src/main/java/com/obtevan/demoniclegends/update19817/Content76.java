/*
 * Registers the mod's items, one entity type and one density-function codec through three deferred
 * registers, then on the mod event bus gives that entity its attributes and fills the mod's
 * creative tabs. initialize has to receive the mod event bus before any RegistryObject field here
 * can resolve. On the server side, the items pass their effects to Network76, Domains76 and
 * Belly76.
 */
package com.obtevan.demoniclegends.update19817;

import com.obtevan.demoniclegends.update19817.world.WorldDensity76;
import com.obtevan.demoniclegends.update19828.ReliableEgg87;
import com.mojang.serialization.Codec;

import net.mcreator.minepiece.entity.MihawkEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid="demoniclegends", bus=Mod.EventBusSubscriber.Bus.MOD)
public final class Content76 {
    public static final DeferredRegister<Item> ITEMS=DeferredRegister.create(ForgeRegistries.ITEMS, "demoniclegends");
    public static final DeferredRegister<EntityType<?>> ENTITIES=DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "demoniclegends");
    /**
     * This register uses its own namespace, so the codec's id is
     * demoniclegends_voyages:onepiece_continents, not demoniclegends:onepiece_continents.
     */
    public static final DeferredRegister<Codec<? extends DensityFunction>> DENSITY=DeferredRegister.create(Registries.f_256746_, "demoniclegends_voyages");
    public static final RegistryObject<Codec<? extends DensityFunction>> CONTINENTS=DENSITY.register("onepiece_continents",()->WorldDensity76.CODEC);
    /**
     * The atlas stacks to one. For a server player, use sets the persistent int VoyagePage19817 to
     * 0 before Network76.send runs, so the stored page is always 0 when that call reads it. Both
     * sides return success, sided by isClientSide.
     */
    public static final RegistryObject<Item> ATLAS=ITEMS.register("voyage_atlas",()->new Item(new Item.Properties().m_41487_(1)){
        public InteractionResultHolder<ItemStack> m_7203_(Level level,Player p,InteractionHand h){
            if(p instanceof ServerPlayer sp){
                sp.getPersistentData().m_128405_("VoyagePage19817",0);
                Network76.send(sp,true);
            }
            return InteractionResultHolder.m_19092_(p.m_21120_(h),level.f_46443_);
        }
    });
    public static final RegistryObject<Item> FLAG=ITEMS.register("domain_flag",()->new Item(new Item.Properties().m_41487_(1)){
        // Using the flag on a block passes the action "plant" with an empty argument to Domains76
        // for server players. Both branches return SUCCESS, so the click is consumed on the client
        // too.
        public InteractionResult m_6225_(UseOnContext c){if(c.m_43723_() instanceof ServerPlayer sp){Domains76.action(sp,"plant","");return InteractionResult.SUCCESS;}return InteractionResult.SUCCESS;}
    });
    public static final RegistryObject<Item> BELLY=ITEMS.register("belly_note",()->new Item(new Item.Properties()){
        // Each use by a server player credits 1000 through Belly76.credit and shrinks the held
        // stack by one. On the client the stack is left as it is, and the server result syncs
        // back.
        public InteractionResultHolder<ItemStack> m_7203_(Level level,Player p,InteractionHand h){ItemStack s=p.m_21120_(h);if(p instanceof ServerPlayer sp){Belly76.credit(sp,1000);s.m_41774_(1);}return InteractionResultHolder.m_19092_(s,level.f_46443_);}
    });
    /**
     * This is a 0.6 by 1.9 monster with a client tracking range of 16, built under the id
     * demoniclegends:bogard.
     */
    public static final RegistryObject<EntityType<Bogard76>> BOGARD=ENTITIES.register("bogard",()->EntityType.Builder.m_20704_(Bogard76::new,MobCategory.MONSTER).m_20699_(0.6f,1.9f).m_20702_(16).m_20712_("demoniclegends:bogard"));
    /**
     * The spawn egg points at the BOGARD RegistryObject rather than a resolved type, so it can be
     * built before the entity type is registered.
     */
    public static final RegistryObject<Item> BOGARD_EGG=ITEMS.register("bogard_spawn_egg",()->new ReliableEgg87(BOGARD,0xb9aa80,0x4A423A,new Item.Properties()));
    private Content76(){}
    /**
     * Call this once with the mod event bus during mod construction. All three registers must
     * attach before their registry events fire.
     */
    public static void initialize(IEventBus bus){DENSITY.register(bus);ENTITIES.register(bus);ITEMS.register(bus);}
    /**
     * Starts from MihawkEntity's attribute builder and raises max health to 500, leaving every
     * other Mihawk attribute unchanged.
     */
    @SubscribeEvent public static void attributes(EntityAttributeCreationEvent event){event.put(BOGARD.get(),MihawkEntity.createAttributes().m_22268_(Attributes.f_22276_,500.0).m_22265_());}
    /**
     * The check is on the tab key's namespace only, so every creative tab under demoniclegends
     * receives these four items.
     */
    @SubscribeEvent public static void tab(BuildCreativeModeTabContentsEvent e){if(e.getTabKey().m_135782_().m_135827_().equals("demoniclegends")){e.accept(ATLAS);e.accept(FLAG);e.accept(BELLY);e.accept(BOGARD_EGG);}}
}
