// Stand-in for Mojang's Brigadier: com.mojang.brigadier.arguments.StringArgumentType (a plain shell; members are added from the project's callers).
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
