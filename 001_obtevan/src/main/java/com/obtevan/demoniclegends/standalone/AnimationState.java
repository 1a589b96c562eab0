package com.obtevan.demoniclegends.standalone;

/** Estado de animação por entidade. */
public final class AnimationState {
    /**
     * Public mutable fields; callers read and write this shared instance directly.
     */
    public String clip;
    public float time;
    /** Clip anterior, para a transição. */
    public String previousClip;
    public float previousTime;
    public float stoppedAt = -100.0f;
    /** Layer de overlay independente do clip principal. */
    public String overlayClip;
    public float overlayTime;
    public boolean overlayActive;
    /** Clip corrente e anterior com seus inícios, o início da mistura e a ação por cima, para o renderer. */
    public String current, previous, action;
    public float currentStart, previousStart, blendStart, actionStart;
    public boolean swinging;
}
