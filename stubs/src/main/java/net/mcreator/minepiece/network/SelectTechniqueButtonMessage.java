// Stand-in for the MinePiece mod: net.mcreator.minepiece.network.SelectTechniqueButtonMessage (a button of the
// technique screen, sent to the server).
package net.mcreator.minepiece.network;

import java.util.HashMap;
import java.util.function.Supplier;
import net.mcreator.minepiece.procedures.SelectMihawkProcedure;
import net.mcreator.minepiece.procedures.SelectShanksProcedure;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

public class SelectTechniqueButtonMessage {
    /** The style buttons, by their number. */
    public static final String[] STYLES = {"Shanks", "Mihawk"};
    private final int buttonID, x, y, z;

    public SelectTechniqueButtonMessage(int buttonID, int x, int y, int z) {
        this.buttonID = buttonID;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public SelectTechniqueButtonMessage(FriendlyByteBuf buffer) { this(buffer.readInt(), buffer.readInt(), buffer.readInt(), buffer.readInt()); }

    public static void buffer(SelectTechniqueButtonMessage message, FriendlyByteBuf buffer) {
        buffer.writeInt(message.buttonID); buffer.writeInt(message.x); buffer.writeInt(message.y); buffer.writeInt(message.z);
    }

    public static void handler(SelectTechniqueButtonMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> { if (context.getSender() != null) handleButtonAction(context.getSender(), message.buttonID, message.x, message.y, message.z, null); });
        context.setPacketHandled(true);
    }

    /** Button 0 chooses Shanks's style, button 1 Mihawk's; the race buttons' actions are not part of this stand-in. */
    public static void handleButtonAction(Player entity, int buttonID, int x, int y, int z, HashMap<String, String> guistate) {
        if (buttonID == 0) SelectShanksProcedure.execute(entity);
        else if (buttonID == 1) SelectMihawkProcedure.execute(entity);
    }
}
