// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.SetupAnimationsProcedure (player animations by name,
// and the message that carries one to the clients).
package net.mcreator.minepiece.procedures;

import net.minecraft.world.entity.player.Player;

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
    }
}
