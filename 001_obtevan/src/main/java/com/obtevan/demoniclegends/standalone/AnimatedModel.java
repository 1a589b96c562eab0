package com.obtevan.demoniclegends.standalone;

/** Entidade com modelo animado: guarda o estado de animação e expõe os ganchos
 * que o renderer consulta. */
public interface AnimatedModel {

    /**
     * The state goes by three names; an implementer supplies one of them and the other two reach
     * it through these defaults.
     */
    default AnimationState getState() { return getAnimationState(); }
    default AnimationState getAnimationState() { return getMotion(); }
    default AnimationState getMotion() { return getState(); }

    /** Procedure de animação em curso; cai no clip padrão quando a entidade não define. */
    default String getAnimationProcedure() { return getAnimation(); }
    default String getAnimation() { return getAnimationClip(); }
    default String getAnimationClip() { return getDefaultClip(); }
    default void resetAnimationProcedure() { resetAnimation(); }
    default void resetAnimation() { reset(); }

    /** Id do modelo para o renderer; o nome do modelo quando a entidade não define. */
    default String modelId() { return getModelName(); }

    /** Pose de bind: o renderer não anima a entidade. */
    default boolean usesBindPose() { return false; }

    /** Clip padrão; "empty" quando a entidade não define. */
    default String getDefaultClip() { return "empty"; }

    default void tick() { }

    /** Nome do modelo; null quando a entidade não define. */
    default String getModelName() { return null; }

    /** Se a entidade usa overlay; false por padrão. */
    default boolean usesOverlay() { return false; }

    default void reset() { }

    /** Valores de status (four values for SetStatusProcedure); null quando a entidade não tem. */
    default double[] getStatusValues() { return getDimensions(); }
    default double[] d() { return getStatusValues(); }
    default double[] getDimensions() { return getModelBounds(); }
    default double[] getModelBounds() { return getCombatProfile(); }
    default double[] getCombatProfile() { return partSizes(); }
    default double[] partSizes() { return null; }
}
