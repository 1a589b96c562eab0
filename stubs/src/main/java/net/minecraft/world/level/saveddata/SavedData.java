// Stand-in for Minecraft: net.minecraft.world.level.saveddata.SavedData (a plain shell; members are added from the project's callers).
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
}
