// Stand-in for GeckoLib 4: software.bernie.geckolib.cache.object.GeoQuad (a face of a cube).
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

public record GeoQuad(GeoVertex[] vertices, Vector3f normal) {
}
