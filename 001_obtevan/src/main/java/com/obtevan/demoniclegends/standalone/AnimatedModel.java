package com.obtevan.demoniclegends.standalone;

/** Entidade com modelo animado: guarda o estado de animação e expõe os ganchos
 * que o renderer consulta. */
public interface AnimatedModel {

    /**
     * The only abstract method; every other hook has a default, so an implementer may supply just
     * this one.
     */
    AnimationState getAnimationState();

    /** Modelo explicito; null usa o do perfil. */
    default String modelId() { return null; }

    /** Se desenha a pose de repouso, sem animacao. */
    default boolean usesBindPose() { return false; }

    /** Acao do procedimento que o renderer toca; "empty" quando nenhuma. */
    default String getAnimationProcedure() { return getAnimation(); }

    /** Chamado pelo renderer quando a acao termina. */
    default void resetAnimationProcedure() { resetAnimation(); }

    default String getAnimation() { return "empty"; }

    default void resetAnimation() { }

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
