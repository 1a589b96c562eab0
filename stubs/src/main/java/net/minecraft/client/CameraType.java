// Stand-in for Minecraft: net.minecraft.client.CameraType (a plain shell; members are added from the project's callers).
package net.minecraft.client;

public enum CameraType {
}
