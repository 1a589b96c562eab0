/*
 * Spawn egg whose three spawning paths, use on a block, use aimed at a liquid, and dispensing, all
 * go through EggSpawns87.place, so each spawn is limited to supported types, marked, and leaves
 * the egg unused when it fails. Only the server spawns; client calls return without acting. Each
 * successful spawn consumes one egg through EggSpawns87.consume and emits a game event.
 */
package com.obtevan.demoniclegends.update19828;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.BlockSource;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.DefaultDispenseItemBehavior;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.ForgeSpawnEggItem;

public final class ReliableEgg87 extends ForgeSpawnEggItem {
    public ReliableEgg87(Supplier<? extends EntityType<? extends Mob>> entityType, int primary,
                         int secondary, Item.Properties properties) {
        super(entityType, primary, secondary, properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // The client reports success without spawning anything.
        if (!(context.m_43725_() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        BlockPos clicked = context.m_8083_();
        BlockState state = level.m_8055_(clicked);
        // Clicks on this one block keep the parent item's handling.
        if (state.m_60713_(Blocks.f_50085_)) return super.m_6225_(context);

        ItemStack stack = context.m_43722_();
        Player player = context.m_43723_();
        Direction side = context.m_43719_();
        EntityType<?> type = m_43228_(stack.m_41783_());
        // A null player skips both permission checks; for a player, failing either one leaves the
        // egg unused.
        if (player != null && (!level.m_7966_(player, clicked)
                || !player.m_36204_(clicked, side, stack))) return InteractionResult.FAIL;

        // When the clicked state's shape passes m_83281_ the mob goes in the clicked position
        // itself, otherwise in the neighbour on the clicked face, so clicking a block's top face
        // targets the position above it.
        BlockPos target = state.m_60812_(level, clicked).m_83281_()
                ? clicked : clicked.m_121945_(side);
        Entity entity = EggSpawns87.place(level, player, stack, type, target, MobSpawnType.SPAWN_EGG,
                true, side == Direction.UP && !target.equals(clicked));
        // On failure the player gets the message and the stack is left whole.
        if (entity == null) {
            EggSpawns87.failed(player, type);
            return InteractionResult.FAIL;
        }
        EggSpawns87.consume(player, stack);
        level.m_142346_(player, GameEvent.f_157810_, clicked);
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                      InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Tracing with source fluids only lets the hit stop on a liquid source instead of passing
        // through it.
        BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.m_6662_() != HitResult.Type.BLOCK) return InteractionResultHolder.m_19098_(stack);
        if (!(level instanceof ServerLevel server)) {
            return InteractionResultHolder.m_19090_(stack);
        }
        BlockPos pos = hit.m_82425_();
        // Any block that is not a liquid passes and leaves the egg unused.
        if (!(level.m_8055_(pos).m_60734_() instanceof LiquidBlock)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (!server.m_7966_(player, pos)
                || !player.m_36204_(pos, hit.m_82434_(), stack)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        EntityType<?> type = m_43228_(stack.m_41783_());
        // The mob is placed at the liquid position itself, with mid-air placement and the final
        // flag both off.
        Entity entity = EggSpawns87.place(server, player, stack, type, pos,
                MobSpawnType.SPAWN_EGG, false, false);
        if (entity == null) {
            EggSpawns87.failed(player, type);
            return InteractionResultHolder.m_19100_(stack);
        }
        EggSpawns87.consume(player, stack);
        // Success also awards the Stats.f_12982_ stat for this item and emits the game event at
        // the mob's position rather than the hit block.
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        server.m_220400_(player, GameEvent.f_157810_, entity.m_20182_());
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    protected DispenseItemBehavior createDispenseBehavior() {
        return new DefaultDispenseItemBehavior() {
            @Override
            protected ItemStack m_7498_(BlockSource source, ItemStack stack) {
                // The target is the position in front of the dispenser's facing; mid-air placement
                // is allowed unless it faces up.
                Direction side = source.m_6414_().m_61143_(DispenserBlock.f_52659_);
                BlockPos target = source.m_7961_().m_121945_(side);
                EntityType<?> type = ReliableEgg87.this.m_43228_(stack.m_41783_());
                Entity entity = EggSpawns87.place(source.m_7727_(), null, stack, type,
                        target, MobSpawnType.DISPENSER, side != Direction.UP, false);
                if (entity != null) {
                    EggSpawns87.consume(null, stack);
                    source.m_7727_().m_142346_(null, GameEvent.f_157810_, target);
                }
                // The same stack comes back either way; on failure it is not shrunk, so the egg
                // stays in the dispenser, and no message is sent because there is no player.
                return stack;
            }
        };
    }
}
