// Stand-in for Mojang's Brigadier: com.mojang.brigadier.StringReader (a plain shell; members are added from the project's callers).
package com.mojang.brigadier;

public class StringReader {
}
