/*
 * Opens the chained Loki mesh from the mod's own jar as a stream. When that resource is absent, it
 * throws a FileNotFoundException and attaches any passed-in resource-pack read failure to it as a
 * suppressed exception.
 */
package com.obtevan.demoniclegends.client.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class BundledModelStreams {
    private BundledModelStreams() {}

    public static InputStream chainedLoki(IOException resourcePackReadFailure) throws IOException {
        InputStream bundled = BundledModelStreams.class.getResourceAsStream(
                "/assets/demoniclegends/models/entity/loki_chained.mesh");
        if (bundled != null) {
            return bundled;
        }
        FileNotFoundException missing = new FileNotFoundException(
                "Bundled chained Loki mesh is missing from New Era");
        // A null failure is accepted, and the thrown exception then has no suppressed entry.
        if (resourcePackReadFailure != null) {
            missing.addSuppressed(resourcePackReadFailure);
        }
        throw missing;
    }
}
