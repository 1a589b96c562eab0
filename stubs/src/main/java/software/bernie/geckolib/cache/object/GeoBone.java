// Stand-in for GeckoLib 4: software.bernie.geckolib.cache.object.GeoBone (a bone of a baked model, with its pose and children).
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector4f;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.state.BoneSnapshot;

public class GeoBone implements CoreGeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();
    private final Boolean mirror;
    private final Double inflate;
    private final Boolean dontRender;
    private final Boolean reset;
    private BoneSnapshot initialSnapshot;
    private boolean hidden;
    private boolean childrenHidden;
    private boolean trackingMatrices;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;
    private float positionX, positionY, positionZ;
    private float pivotX, pivotY, pivotZ;
    private float rotX, rotY, rotZ;
    private final Matrix4f modelSpaceMatrix = new Matrix4f();
    private final Matrix4f localSpaceMatrix = new Matrix4f();
    private final Matrix4f worldSpaceMatrix = new Matrix4f();

    public GeoBone(GeoBone parent, String name, Boolean mirror, Double inflate, Boolean dontRender, Boolean reset) {
        this.parent = parent;
        this.name = name;
        this.mirror = mirror;
        this.inflate = inflate;
        this.dontRender = dontRender;
        this.reset = reset;
    }

    @Override public String getName() { return name; }
    @Override public GeoBone getParent() { return parent; }
    @Override public float getRotX() { return rotX; }
    @Override public float getRotY() { return rotY; }
    @Override public float getRotZ() { return rotZ; }
    @Override public float getPosX() { return positionX; }
    @Override public float getPosY() { return positionY; }
    @Override public float getPosZ() { return positionZ; }
    @Override public float getScaleX() { return scaleX; }
    @Override public float getScaleY() { return scaleY; }
    @Override public float getScaleZ() { return scaleZ; }
    /**
     * These setters and the position and scale ones below only store the value, while GeckoLib's
     * GeoBone also marks the rotation, position or scale as changed, and this stub keeps no such
     * flags.
     */
    @Override public void setRotX(float value) { rotX = value; }
    @Override public void setRotY(float value) { rotY = value; }
    @Override public void setRotZ(float value) { rotZ = value; }
    @Override public void setPosX(float value) { positionX = value; }
    @Override public void setPosY(float value) { positionY = value; }
    @Override public void setPosZ(float value) { positionZ = value; }
    @Override public void setScaleX(float value) { scaleX = value; }
    @Override public void setScaleY(float value) { scaleY = value; }
    @Override public void setScaleZ(float value) { scaleZ = value; }
    @Override public boolean isHidden() { return hidden; }
    @Override public void setHidden(boolean hidden) { this.hidden = hidden; setChildrenHidden(hidden); }
    @Override public void setChildrenHidden(boolean hideChildren) { this.childrenHidden = hideChildren; }
    @Override public boolean isHidingChildren() { return childrenHidden; }
    @Override public float getPivotX() { return pivotX; }
    @Override public float getPivotY() { return pivotY; }
    @Override public float getPivotZ() { return pivotZ; }
    public void setPivotX(float value) { pivotX = value; }
    public void setPivotY(float value) { pivotY = value; }
    public void setPivotZ(float value) { pivotZ = value; }
    @Override public void saveInitialSnapshot() { if (initialSnapshot == null) initialSnapshot = new BoneSnapshot(this); }
    @Override public BoneSnapshot getInitialSnapshot() { return initialSnapshot; }
    @Override public List<GeoBone> getChildBones() { return children; }
    public List<GeoCube> getCubes() { return cubes; }
    public Boolean getMirror() { return mirror; }
    public Double getInflate() { return inflate; }
    public Boolean shouldNeverRender() { return dontRender; }
    public Boolean getReset() { return reset; }

    public boolean isTrackingMatrices() { return trackingMatrices; }
    public void setTrackingMatrices(boolean trackingMatrices) { this.trackingMatrices = trackingMatrices; }
    public Matrix4f getModelSpaceMatrix() { setTrackingMatrices(true); return modelSpaceMatrix; }
    public void setModelSpaceMatrix(Matrix4f matrix) { modelSpaceMatrix.set(matrix); }
    public Matrix4f getLocalSpaceMatrix() { setTrackingMatrices(true); return localSpaceMatrix; }
    public void setLocalSpaceMatrix(Matrix4f matrix) { localSpaceMatrix.set(matrix); }
    public Matrix4f getWorldSpaceMatrix() { setTrackingMatrices(true); return worldSpaceMatrix; }
    public void setWorldSpaceMatrix(Matrix4f matrix) { worldSpaceMatrix.set(matrix); }

    /** The bone's position in the world, from its world-space matrix. */
    public Vector3d getWorldPosition() {
        Vector4f vec = getWorldSpaceMatrix().transform(new Vector4f(0, 0, 0, 1));
        return new Vector3d(vec.x(), vec.y(), vec.z());
    }

    public Vector3d getLocalPosition() {
        Vector4f vec = getLocalSpaceMatrix().transform(new Vector4f(0, 0, 0, 1));
        return new Vector3d(vec.x(), vec.y(), vec.z());
    }

    @Override public String toString() { return "GeoBone{" + name + "}"; }
}
