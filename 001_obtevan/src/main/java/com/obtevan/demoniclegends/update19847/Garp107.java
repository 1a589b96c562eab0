/*
 * Tells whether a record names a Garp id: the record must be non-null, pass Rules19521.supported,
 * and have a Rules19521.path in the fixed set.
 */
package com.obtevan.demoniclegends.update19847;

import com.obtevan.demoniclegends.update19521.Rules19521;

import java.util.Set;

public final class Garp107 {
    private static final Set<String> IDS = Set.of("garp", "monkey_d_garp", "monkey_d_garp_2", "prime_garp", "garp_prime");

    public static boolean garp(String record) {
        return record != null && Rules19521.supported(record) && IDS.contains(Rules19521.path(record));
    }

    private Garp107() {
    }
}
