// Stand-in for Minecraft Forge: net.minecraftforge.fml.loading.FMLEnvironment (the physical side this run is; the launcher may set it).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
    public static final boolean production = true;
}
