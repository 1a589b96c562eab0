/*
 * Opens a fixed mesh resource from the classpath and hands the open stream to the caller, or fails
 * with a FileNotFoundException that carries the caller's earlier IOException as a suppressed
 * exception.
 */
package com.obtevan.demoniclegends.client.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads companion models bundled with New Era directly from the mod's classpath.
 */
public final class BundledModelStreams {
    private BundledModelStreams() {
    }

    public static InputStream chainedLoki(IOException previous) throws IOException {
        InputStream source = BundledModelStreams.class.getResourceAsStream(
                "/assets/demoniclegends/models/entity/loki_chained.mesh");
        // The caller owns the returned stream and must close it.
        if (source != null) {
            return source;
        }

        FileNotFoundException missing = new FileNotFoundException(
                "Bundled chained Loki mesh is missing from New Era");
        if (previous != null) {
            missing.addSuppressed(previous);
        }
        throw missing;
    }
}
