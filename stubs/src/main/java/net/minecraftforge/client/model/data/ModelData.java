// Stand-in for Minecraft Forge: net.minecraftforge.client.model.data.ModelData (a plain shell; members are added from the project's callers).
package net.minecraftforge.client.model.data;

public class ModelData {
}
