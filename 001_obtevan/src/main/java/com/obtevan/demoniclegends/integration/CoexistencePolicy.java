package com.obtevan.demoniclegends.integration;

import java.util.Set;

/** Which entity namespaces other mods' variant systems must leave as they are. */
public final class CoexistencePolicy {
    private static final Set<String> ORIGINAL = Set.of("demoniclegends", "doflamingomob", "minepiece");

    public static boolean keepOriginal(String namespace) {
        return namespace != null && ORIGINAL.contains(namespace);
    }

    private CoexistencePolicy() {}
}
