// Stand-in for the MinePiece mod: net.mcreator.minepiece.MinepieceMod (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece;

public class MinepieceMod {
}
