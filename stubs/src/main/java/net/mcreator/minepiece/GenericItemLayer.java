// Stand-in for the MinePiece mod: net.mcreator.minepiece.GenericItemLayer (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece;

public class GenericItemLayer {
}
