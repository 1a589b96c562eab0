// Stand-in for the Kleiders player renderer: com.kleiders.kleidersplayerrenderer.KleidersIgnoreCancel (marks a player
// renderer whose render events are not to be cancelled).
package com.kleiders.kleidersplayerrenderer;

public interface KleidersIgnoreCancel {
}
