/*
 * Loads blueprints so that a file failing once is marked unavailable and returns null afterwards
 * without another attempt, and logs each distinct operation and subject pair only once. Both sets
 * are concurrent and shared by every caller until reset() clears them, after which failed files
 * are tried and reported again.
 */
package com.obtevan.demoniclegends.update19824;

import com.obtevan.demoniclegends.update19817.world.Blueprint76;
import com.obtevan.demoniclegends.update19817.world.WorldAtlas76;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StructureSafety83 {
    private static final Logger LOG = LoggerFactory.getLogger("NewEraStructures");
    private static final Set<String> UNAVAILABLE = ConcurrentHashMap.newKeySet();
    private static final Set<String> REPORTED = ConcurrentHashMap.newKeySet();

    private StructureSafety83() {}

    public static Blueprint76 open(WorldAtlas76.Site site) {
        if (UNAVAILABLE.contains(site.file())) return null;
        try {
            return Blueprint76.get(site);
        } catch (RuntimeException failure) {
            UNAVAILABLE.add(site.file());
            failed("open", site.file(), failure);
            return null;
        }
    }

    public static void failed(String operation, String subject, Throwable failure) {
        String key = operation + ':' + subject;
        // add returns false for a key already present, so a repeated failure such as the same open
        // stays silent.
        if (REPORTED.add(key)) {
            LOG.error("New Era skipped a failed structure operation ({}, {}). The world will continue; "
                    + "incomplete upgrades retry after restart.", operation, subject, failure);
        }
    }

    public static void reset() {
        UNAVAILABLE.clear();
        REPORTED.clear();
    }
}
