// Stand-in for Minecraft Forge: net.minecraftforge.client.model.BakedModelWrapper (a plain shell; members are added from the project's callers).
package net.minecraftforge.client.model;

import net.minecraft.client.resources.model.BakedModel;

public abstract class BakedModelWrapper<T extends BakedModel> implements BakedModel {
}
