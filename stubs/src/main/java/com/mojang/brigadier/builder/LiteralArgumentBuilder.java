// Stand-in for Mojang's Brigadier: com.mojang.brigadier.builder.LiteralArgumentBuilder (a plain shell; members are added from the project's callers).
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<S> {
}
