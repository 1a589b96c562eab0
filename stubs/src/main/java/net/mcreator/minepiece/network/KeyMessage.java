// Stand-in-only shared base of the MinePiece mod's key messages (net.mcreator.minepiece.network.Key*Message): a key's
// event (0 pressed, 1 released) and how long it was held, sent to the server, where its press action runs for the sender.
package net.mcreator.minepiece.network;

import java.util.function.BiFunction;
import net.mcreator.minepiece.MinepieceMod;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public abstract class KeyMessage {
    final int type, pressedms;

    protected KeyMessage(int type, int pressedms) {
        this.type = type;
        this.pressedms = pressedms;
    }

    public interface PressAction { void run(Player entity, int type, int pressedms); }

    /** Registers a key message on MinePiece's channel: its two numbers on the wire, its press action on the server. */
    public static <T extends KeyMessage> void register(Class<T> type, BiFunction<Integer, Integer, T> make, PressAction action) {
        MinepieceMod.addNetworkMessage(type, (message, buffer) -> { buffer.writeInt(message.type); buffer.writeInt(message.pressedms); },
            buffer -> make.apply(buffer.readInt(), buffer.readInt()), (message, contextSupplier) -> {
                NetworkEvent.Context context = contextSupplier.get();
                context.enqueueWork(() -> { if (context.getSender() != null) action.run(context.getSender(), message.type, message.pressedms); });
                context.setPacketHandled(true);
            });
    }
}
