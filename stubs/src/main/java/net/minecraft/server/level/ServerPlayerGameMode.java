// Stand-in for Minecraft: net.minecraft.server.level.ServerPlayerGameMode (a player's game mode; using items on air or blocks).
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    protected final ServerPlayer f_9245_; private GameType gameModeForPlayer = GameType.SURVIVAL, previousGameModeForPlayer;
    public ServerPlayerGameMode(ServerPlayer player) { f_9245_ = player; }
    public GameType m_9290_() { return gameModeForPlayer; }
    public GameType m_9293_() { return previousGameModeForPlayer; }
    public boolean m_143473_(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        previousGameModeForPlayer = gameModeForPlayer; gameModeForPlayer = mode;
        boolean creative = mode == GameType.CREATIVE, spectator = mode == GameType.SPECTATOR; // the abilities the mode gives
        net.minecraft.world.entity.player.Abilities a = f_9245_.m_150110_();
        a.f_35934_ = a.f_35936_ = creative || spectator; // invulnerable, may fly
        a.f_35935_ = spectator || creative && a.f_35935_; // flying
        a.f_35937_ = creative; // instant build
        a.f_35938_ = creative || mode == GameType.SURVIVAL; // may build
        f_9245_.m_6885_();
        return true;
    }
    public boolean m_9295_() { return gameModeForPlayer == GameType.CREATIVE; }
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickItem event = new net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickItem(player, hand);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        int count = stack.m_41613_();
        InteractionResultHolder<ItemStack> result = stack.m_41682_(level, player, hand);
        ItemStack after = result.m_19095_();
        if (after == stack && after.m_41613_() == count && !player.m_6117_()) return result.m_19089_();
        if (result.m_19089_() == InteractionResult.FAIL && !player.m_6117_()) return result.m_19089_();
        // Unlike Minecraft, creative mode does not put back the stack's count and damage after use
        // here.
        if (stack != after) player.m_21008_(hand, after);
        if (after.m_41619_()) player.m_21008_(hand, ItemStack.f_41583_);
        return result.m_19089_();
    }
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        // A spectator always gets PASS here; Minecraft opens the block's menu, if it has one, and
        // returns SUCCESS.
        if (gameModeForPlayer == GameType.SPECTATOR) return InteractionResult.PASS;
        BlockState state = level.m_8055_(hit.m_82425_());
        net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock event = new net.minecraftforge.event.entity.player.PlayerInteractEvent.RightClickBlock(player, hand, hit.m_82425_(), hit);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        // Forge's onItemUseFirst is not called before the block here, and an ALLOW from the event
        // does not let a sneaking player use the block.
        if (event.getUseBlock() != net.minecraftforge.eventbus.api.Event.Result.DENY && (!player.m_6144_() || player.m_21205_().m_41619_() && player.m_21206_().m_41619_())) {
            InteractionResult r = state.m_60734_().m_6227_(state, level, hit.m_82425_(), player, hand, hit);
            if (r.m_19077_()) return r;
        }
        if (event.getUseItem() == net.minecraftforge.eventbus.api.Event.Result.DENY || stack.m_41619_() || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        return stack.m_41661_(new UseOnContext(player, hand, hit));
    }
}
