package com.obtevan.demoniclegends.standalone;

/** Entidade com modelo animado: guarda o estado de animação e expõe os ganchos
 * que o renderer consulta. */
public interface AnimatedModel {

    /**
     * The only abstract method; every other hook has a default, so an implementer may supply just
     * this one.
     */
    AnimationState getState();

    /** Clip padrão; "empty" quando a entidade não define. */
    default String getDefaultClip() { return "empty"; }

    default void tick() { }

    /** Nome do modelo; null quando a entidade não define. */
    default String getModelName() { return null; }

    /** Se a entidade usa overlay; false por padrão. */
    default boolean usesOverlay() { return false; }

    default void reset() { }

    /** Valores de status; null quando a entidade não tem. */
    default double[] getStatusValues() { return null; }
}
