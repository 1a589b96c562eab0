// Stand-in for the MinePiece mod: net.mcreator.minepiece.network.KeyChangeTechniqueMessage (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.network;

public class KeyChangeTechniqueMessage {
}
