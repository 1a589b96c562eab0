// Stand-in for Mojang's logging: com.mojang.logging.LogUtils (a plain shell; members are added from the project's callers).
package com.mojang.logging;

public class LogUtils {
}
