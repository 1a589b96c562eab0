package com.obtevan.demoniclegends.elders;

/**
 * A beast elder body (Worm, Warcury, Mars): its kind and the elder clip it shows, synced with the
 * game tick it started on.
 */
public interface ElderForm {
    enum Kind { WORM, WARCURY, MARS }

    Kind elderKind();

    /** Plays an elder clip, past the protection that keeps other callers off elder clips. */
    void elderAnimation(String animation);

    String elderClip();

    int elderClipStart();

    /** Model of the body, from its kind. */
    default String elderModel() {
        return switch (elderKind()) {
            case WORM -> "ju_peter_beast";
            case WARCURY -> "warcury_beast";
            case MARS -> "marcus_mars_beast";
        };
    }

    /** The elder clip, or "empty" when none is playing. */
    default String visibleClip() {
        String clip = elderClip();
        return clip == null ? "empty" : clip;
    }

    /** Elder clips ("dl_") are set only through elderAnimation, and other callers may not replace one. */
    default boolean protectsClip(String animation) {
        return animation != null && animation.startsWith("dl_") || visibleClip().startsWith("dl_");
    }
}
