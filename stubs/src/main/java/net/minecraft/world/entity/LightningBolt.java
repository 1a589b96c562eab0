// Stand-in for Minecraft: net.minecraft.world.entity.LightningBolt (a plain shell; members are added from the project's callers).
package net.minecraft.world.entity;

public class LightningBolt extends Entity {
}
