// Stand-in for the MinePiece mod: net.mcreator.minepiece.init.MinepieceModParticleTypes (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.init;

public class MinepieceModParticleTypes {
}
