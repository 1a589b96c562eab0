// Stand-in for GeckoLib 4: software.bernie.geckolib.cache.object.GeoCube (a box of a bone: its faces, pivot, rotation and size).
package software.bernie.geckolib.cache.object;

import org.joml.Vector3d;

public record GeoCube(GeoQuad[] quads, Vector3d pivot, Vector3d rotation, Vector3d size, double inflate, boolean mirror) {
}
