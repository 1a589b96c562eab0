// Stand-in for GeckoLib 4: software.bernie.geckolib.cache.object.GeoVertex (a corner of a quad with its texture coordinates).
package software.bernie.geckolib.cache.object;

import org.joml.Vector3f;

public record GeoVertex(Vector3f position, float texU, float texV) {
    public GeoVertex(double x, double y, double z) { this(new Vector3f((float) x, (float) y, (float) z), 0, 0); }
    public GeoVertex withUVs(float texU, float texV) { return new GeoVertex(position, texU, texV); }
}
