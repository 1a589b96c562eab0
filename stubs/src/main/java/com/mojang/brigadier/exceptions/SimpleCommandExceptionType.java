// Stand-in for Mojang's Brigadier: com.mojang.brigadier.exceptions.SimpleCommandExceptionType (a plain shell; members are added from the project's callers).
package com.mojang.brigadier.exceptions;

public class SimpleCommandExceptionType {
}
