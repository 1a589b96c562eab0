/*
 * Exposes an entity's Fenrir body parts as an array.
 */
package com.obtevan.demoniclegends.fenrir;

public interface FenrirMultipart {
    FenrirPart[] newEraFenrirParts();
}
