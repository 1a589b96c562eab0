package com.obtevan.demoniclegends.integration;

/** Implemented on LegendEntity by LokiRestStateMixin: Loki has put Ragnir away out of combat. */
public interface RagnirRestState {
    boolean newEraRagnirStowed();
}
