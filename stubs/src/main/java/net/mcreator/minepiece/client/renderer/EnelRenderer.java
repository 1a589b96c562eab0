// Stand-in for the MinePiece mod: net.mcreator.minepiece.client.renderer.EnelRenderer (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.client.renderer;

public class EnelRenderer {
}
