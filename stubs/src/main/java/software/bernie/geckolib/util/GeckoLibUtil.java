// Stand-in for GeckoLib: software.bernie.geckolib.util.GeckoLibUtil (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.util;

public class GeckoLibUtil {
}
