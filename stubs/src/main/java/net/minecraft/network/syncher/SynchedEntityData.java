// Stand-in for Minecraft: net.minecraft.network.syncher.SynchedEntityData (a plain shell; members are added from the project's callers).
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
