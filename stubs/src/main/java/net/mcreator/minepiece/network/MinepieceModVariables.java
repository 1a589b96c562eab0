// Stand-in for the MinePiece mod: net.mcreator.minepiece.network.MinepieceModVariables (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.network;

public class MinepieceModVariables {
    public static class PlayerVariables {
    }
}
