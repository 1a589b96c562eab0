// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SetupAnimationsProcedure (player animations by name,
// and the message that carries one to the clients).
package net.mcreator.minepiece.procedures;

import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class SetupAnimationsProcedure {
    /** Player animations are drawn by the client's animation library, which this stand-in does not have. */
    public static void execute(Player player, String animation, boolean override) { }

    public static class MinepieceModAnimationMessage {
        final String animation;
        final int target;
        final boolean override;

        public MinepieceModAnimationMessage(String animation, int target, boolean override) {
            this.animation = animation;
            this.target = target;
            this.override = override;
        }

        public MinepieceModAnimationMessage(FriendlyByteBuf buffer) {
            this.animation = buffer.m_130277_();
            this.target = buffer.readInt();
            this.override = buffer.readBoolean();
        }

        public static void buffer(MinepieceModAnimationMessage message, FriendlyByteBuf buffer) {
            buffer.m_130070_(message.animation);
            buffer.writeInt(message.target);
            buffer.writeBoolean(message.override);
        }

        /** On the client: the player with that id plays the animation. */
        public static void handler(MinepieceModAnimationMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                if (Minecraft.m_91087_().f_91073_ != null && Minecraft.m_91087_().f_91073_.m_6815_(message.target) instanceof Player player)
                    execute(player, message.animation, message.override);
            });
            context.setPacketHandled(true);
        }
    }
}
