// Stand-in for Minecraft: net.minecraft.world.level.block.Blocks (the vanilla blocks the project names, registered by id).
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.PushReaction;

public class Blocks {
    public static final Block f_50016_ = reg("air", new Block(Properties.m_284310_().m_60910_().m_60996_()));
    public static final Block f_50069_ = reg("stone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    public static final Block f_50752_ = reg("bedrock", new Block(Properties.m_284310_().m_60913_(-1.0F, 3600000.0F).m_278166_(PushReaction.BLOCK)));
    public static final Block f_49990_ = reg("water", new LiquidBlock(Fluid.WATER, Properties.m_284310_().m_60978_(100.0F).m_280170_()));
    public static final Block f_49991_ = reg("lava", new LiquidBlock(Fluid.LAVA, Properties.m_284310_().m_60978_(100.0F).m_280170_()));
    public static final Block f_49992_ = reg("sand", new SandBlock(Properties.m_284310_().m_60978_(0.5F)));
    public static final Block f_50085_ = reg("spawner", new Block(Properties.m_284310_().m_60978_(5.0F)));
    public static final Block f_50087_ = reg("chest", new ChestBlock(Properties.m_284310_().m_60978_(2.5F)));
    public static final Block f_50449_ = reg("frosted_ice", new Block(Properties.m_284310_().m_60978_(0.5F).m_60977_()));
    static {
        reg("white_banner", new BannerBlock(Properties.m_284310_().m_60978_(1.0F).m_60910_()));
        reg("oak_leaves", new LeavesBlock(Properties.m_284310_().m_60978_(0.2F).m_60977_()));
        reg("oak_door", new DoorBlock(Properties.m_284310_().m_60978_(3.0F)));
        reg("oak_trapdoor", new TrapDoorBlock(Properties.m_284310_().m_60978_(3.0F)));
        reg("oak_fence_gate", new FenceGateBlock(Properties.m_284310_().m_60913_(2.0F, 3.0F)));
        reg("dispenser", new DispenserBlock(Properties.m_284310_().m_60978_(3.5F)));
        // named by id (blueprints, palettes, menus, loot)
        reg("dirt", new Block(Properties.m_284310_().m_60978_(0.5F)));
        reg("grass_block", new Block(Properties.m_284310_().m_60978_(0.6F)));
        // Grass is marked isAir here, which Minecraft's grass is not.
        reg("grass", new Block(Properties.m_284310_().m_60910_().m_60996_()));
        // A plain Block here; Minecraft's barrel is a BarrelBlock with facing and open properties
        // and a block entity.
        reg("barrel", new Block(Properties.m_284310_().m_60978_(2.5F)));
        // A ChestBlock here, not Minecraft's TrappedChestBlock with its own block entity type and
        // redstone output.
        reg("trapped_chest", new ChestBlock(Properties.m_284310_().m_60978_(2.5F)));
        reg("chiseled_deepslate", new Block(Properties.m_284310_().m_60913_(3.5F, 6.0F)));
        reg("deepslate_iron_ore", new Block(Properties.m_284310_().m_60913_(4.5F, 3.0F)));
        reg("red_terracotta", new Block(Properties.m_284310_().m_60913_(1.25F, 4.2F)));
        reg("white_wool", new Block(Properties.m_284310_().m_60978_(0.8F)));
        reg("oak_planks", new Block(Properties.m_284310_().m_60913_(2.0F, 3.0F))); // the wood ship code tells by id
    }
    private static Block reg(String id, Block b) { return Registry.m_122965_(BuiltInRegistries.f_256975_, new ResourceLocation(id), b); }
}
