// Stand-in for GeckoLib 4: software.bernie.geckolib.core.animation.RawAnimation (a chain of named animation stages).
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    /** One stage: an animation name, how it loops ("once", "loop", "hold", "wait") and extra ticks. */
    public record Stage(String animationName, String loopType, int additionalTicks) { }

    /**
     * Loop types are plain strings here, while GeckoLib's stages hold an Animation.LoopType value.
     */
    private final List<Stage> animationList = new ArrayList<>();

    private RawAnimation() { }

    public static RawAnimation begin() { return new RawAnimation(); }
    public static RawAnimation copyOf(RawAnimation other) { RawAnimation copy = begin(); copy.animationList.addAll(other.animationList); return copy; }

    public RawAnimation thenPlay(String animationName) { animationList.add(new Stage(animationName, "once", 0)); return this; }
    public RawAnimation thenLoop(String animationName) { animationList.add(new Stage(animationName, "loop", 0)); return this; }
    public RawAnimation thenPlayAndHold(String animationName) { animationList.add(new Stage(animationName, "hold", 0)); return this; }
    public RawAnimation thenWait(int ticks) { animationList.add(new Stage("internal.wait", "wait", ticks)); return this; }

    public RawAnimation thenPlayXTimes(String animationName, int times) {
        for (int i = 0; i < times; i++) thenPlay(animationName);
        return this;
    }

    public List<Stage> getAnimationStages() { return animationList; }

    @Override public boolean equals(Object obj) { return obj instanceof RawAnimation other && animationList.equals(other.animationList); }
    @Override public int hashCode() { return animationList.hashCode(); }
    @Override public String toString() { return "RawAnimation" + animationList; }
}
