// Stand-in for the MinePiece mod: net.mcreator.minepiece.client.model.Modelwings_lunarian_large (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.client.model;

public class Modelwings_lunarian_large {
}
