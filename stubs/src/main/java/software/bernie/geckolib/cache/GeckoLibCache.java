// Stand-in for GeckoLib: software.bernie.geckolib.cache.GeckoLibCache (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.cache;

public class GeckoLibCache {
}
