/*
 * Registers a territory flag block that copies the white banner's properties and carries the
 * banner's 16-step rotation. It also swaps placed banners at domain flag positions for that block.
 * initialize must run during mod construction so the DeferredRegister is attached to the mod bus;
 * FLAG.get() only resolves after registration. Once a second, migrate walks the Domains76 flag
 * records and replaces a vanilla banner at a loaded flag position, keeping its rotation.
 */
package com.obtevan.demoniclegends.update19820;

import com.obtevan.demoniclegends.update19817.Domains76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "demoniclegends")
public final class Flag79 {
	public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "demoniclegends");
	public static final RegistryObject<Block> FLAG = BLOCKS.register("territory_flag", Territory::new);

	public static final class Territory extends Block {
		public Territory() {
			// Properties are copied from the registered minecraft:white_banner so the block
			// behaves like it; the default state starts at rotation 0.
			super(Properties.m_60926_(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft:white_banner"))));
			m_49959_(f_49792_.m_61090_().m_61124_(BannerBlock.f_49007_, 0));
		}

		/**
		 * Without declaring this property, the block's states could not hold a rotation value.
		 */
		@Override
		protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
			builder.m_61104_(BannerBlock.f_49007_);
		}

		@Override
		public BlockState m_6843_(BlockState state, Rotation rotation) {
			// Rotation works in 16 steps, so a 90-degree clockwise turn maps rotation 0 to 4.
			return state.m_61124_(BannerBlock.f_49007_, rotation.m_55949_(state.m_61143_(BannerBlock.f_49007_), 16));
		}

		@Override
		public BlockState m_6943_(BlockState state, Mirror mirror) {
			return state.m_61124_(BannerBlock.f_49007_, mirror.m_54843_(state.m_61143_(BannerBlock.f_49007_), 16));
		}
	}

	/**
	 * Accepts vanilla banners and this block alike, so callers checking for a flag treat either
	 * one as a flag.
	 */
	public static boolean isFlag(Block block) {
		return block instanceof BannerBlock || block instanceof Territory;
	}

	public static void initialize() {
		BLOCKS.register(FMLJavaModLoadingContext.get().getModEventBus());
	}

	@SubscribeEvent
	public static void migrate(TickEvent.ServerTickEvent event) {
		// Runs at the end of every 20th server tick, about once per second at the normal rate of
		// 20 ticks per second.
		if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 20 != 0) return;
		for (Domains76.Domain domain : Domains76.get(event.getServer()).flags19820()) {
			if (!domain.flag) continue;
			ServerLevel level = event.getServer().m_129880_(WorldAtlas76.dimension(domain.dimension));
			BlockPos pos = new BlockPos(domain.x, domain.y, domain.z);
			// Skipping unloaded positions avoids loading chunks just to check a flag.
			if (level == null || !level.m_46749_(pos)) continue;
			BlockState state = level.m_8055_(pos);
			// Only vanilla banner blocks are swapped, so a position that already holds the flag is
			// left alone; copying the rotation keeps the flag facing the same way.
			if (state.m_60734_() instanceof BannerBlock && state.m_60734_() != FLAG.get())
				level.m_46597_(pos, FLAG.get().m_49966_().m_61124_(BannerBlock.f_49007_, state.m_61143_(BannerBlock.f_49007_)));
		}
	}

	private Flag79() {
	}
}
