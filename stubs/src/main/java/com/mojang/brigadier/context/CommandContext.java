// Stand-in for Mojang's Brigadier: com.mojang.brigadier.context.CommandContext (a plain shell; members are added from the project's callers).
package com.mojang.brigadier.context;

public class CommandContext<S> {
}
