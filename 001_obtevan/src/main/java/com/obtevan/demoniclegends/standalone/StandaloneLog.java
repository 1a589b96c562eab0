/*
 * Holds one shared Log4j logger, which LogManager.getLogger() names after this calling class.
 */
package com.obtevan.demoniclegends.standalone;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class StandaloneLog {
    public static final Logger LOGGER = LogManager.getLogger();
}
