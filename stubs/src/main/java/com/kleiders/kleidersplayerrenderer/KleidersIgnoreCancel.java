// Stand-in for the Kleiders player renderer mod: com.kleiders.kleidersplayerrenderer.KleidersIgnoreCancel (a plain shell; members are added from the project's callers).
package com.kleiders.kleidersplayerrenderer;

public class KleidersIgnoreCancel {
}
