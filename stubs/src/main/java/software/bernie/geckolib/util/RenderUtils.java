// Stand-in for GeckoLib: software.bernie.geckolib.util.RenderUtils (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.util;

public class RenderUtils {
}
