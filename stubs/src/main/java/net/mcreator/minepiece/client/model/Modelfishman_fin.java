// Stand-in for the MinePiece mod: net.mcreator.minepiece.client.model.Modelfishman_fin (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.client.model;

public class Modelfishman_fin {
}
