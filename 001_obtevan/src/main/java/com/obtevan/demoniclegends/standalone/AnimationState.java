package com.obtevan.demoniclegends.standalone;

/** Estado de animação por entidade. */
public final class AnimationState {
    /**
     * Public mutable fields; callers read and write this shared instance directly.
     */
    public String current;
    public float currentStart;
    /** Clip anterior, para a transição. */
    public String previous;
    public float previousStart;
    public float blendStart = -100.0f;
    /** Layer de overlay independente do clip principal. */
    public String action;
    public float actionStart;
    public boolean swinging;
}
