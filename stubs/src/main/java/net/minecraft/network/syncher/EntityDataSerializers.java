// Stand-in for Minecraft: net.minecraft.network.syncher.EntityDataSerializers (a plain shell; members are added from the project's callers).
package net.minecraft.network.syncher;

public class EntityDataSerializers {
}
