/*
 * Gives each of the ten entity types held in RocksRegistry1959 as ENTITY_0 to ENTITY_9 its
 * renderer on the client. Forge calls register during renderer registration, and it hands the game
 * one static factory per type. The game later calls that factory with a context whenever it needs
 * a renderer for the type. The number in each ENTITY_n field matches the number of the renderer
 * factory passed with it.
 */
package com.obtevan.demoniclegends.rocks1959.client;

import com.obtevan.demoniclegends.rocks1959.RocksRegistry1959;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "demoniclegends", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class RocksRenderers1959 {
	/**
	 * Each factory builds a fresh renderer from the context it is given, and the method reference
	 * to it satisfies the renderer provider interface. This one serves ENTITY_0.
	 */
	public static CaptainJohnRenderer renderer0(EntityRendererProvider.Context context) {
		return new CaptainJohnRenderer(context);
	}

	public static BuckinghamStussyRenderer renderer1(EntityRendererProvider.Context context) {
		return new BuckinghamStussyRenderer(context);
	}

	public static GloriosaRenderer renderer2(EntityRendererProvider.Context context) {
		return new GloriosaRenderer(context);
	}

	public static MarlonRenderer renderer3(EntityRendererProvider.Context context) {
		return new MarlonRenderer(context);
	}

	public static OchakuRenderer renderer4(EntityRendererProvider.Context context) {
		return new OchakuRenderer(context);
	}

	public static BarbelRenderer renderer5(EntityRendererProvider.Context context) {
		return new BarbelRenderer(context);
	}

	public static StreusenRenderer renderer6(EntityRendererProvider.Context context) {
		return new StreusenRenderer(context);
	}

	public static SilverAxeKyoRenderer renderer7(EntityRendererProvider.Context context) {
		return new SilverAxeKyoRenderer(context);
	}

	public static GillBasterRenderer renderer8(EntityRendererProvider.Context context) {
		return new GillBasterRenderer(context);
	}

	public static GanzuiRenderer renderer9(EntityRendererProvider.Context context) {
		return new GanzuiRenderer(context);
	}

	@SubscribeEvent
	public static void register(EntityRenderersEvent.RegisterRenderers event) {
		// The raw EntityType cast drops the generic entity type, so the compiler does not check
		// that a renderer's entity type matches the registered type. Pairing ENTITY_n with
		// renderer n is kept by hand.
		event.registerEntityRenderer((EntityType) RocksRegistry1959.ENTITY_0.get(), RocksRenderers1959::renderer0);
		event.registerEntityRenderer((EntityType) RocksRegistry1959.ENTITY_1.get(), RocksRenderers1959::renderer1);
		event.registerEntityRenderer((EntityType) RocksRegistry1959.ENTITY_2.get(), RocksRenderers1959::renderer2);
		event.registerEntityRenderer((EntityType) RocksRegistry1959.ENTITY_3.get(), RocksRenderers1959::renderer3);
		event.registerEntityRenderer((EntityType) RocksRegistry1959.ENTITY_4.get(), RocksRenderers1959::renderer4);
		event.registerEntityRenderer((EntityType) RocksRegistry1959.ENTITY_5.get(), RocksRenderers1959::renderer5);
		event.registerEntityRenderer((EntityType) RocksRegistry1959.ENTITY_6.get(), RocksRenderers1959::renderer6);
		event.registerEntityRenderer((EntityType) RocksRegistry1959.ENTITY_7.get(), RocksRenderers1959::renderer7);
		event.registerEntityRenderer((EntityType) RocksRegistry1959.ENTITY_8.get(), RocksRenderers1959::renderer8);
		event.registerEntityRenderer((EntityType) RocksRegistry1959.ENTITY_9.get(), RocksRenderers1959::renderer9);
	}
}
