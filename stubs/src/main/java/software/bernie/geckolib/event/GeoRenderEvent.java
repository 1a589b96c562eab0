// Stand-in for GeckoLib: software.bernie.geckolib.event.GeoRenderEvent (a plain shell; members are added from the project's callers).
package software.bernie.geckolib.event;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

public class GeoRenderEvent extends Event {
    public static class Entity extends GeoRenderEvent {
        public static class CompileRenderLayers extends Entity {
        }
        public static class Post extends Entity {
        }
        public static class Pre extends Entity {
        }
    }
}
