// Stand-in for the MinePiece mod: net.mcreator.minepiece.api.IAnimatableEntity (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.api;

public interface IAnimatableEntity {
}
