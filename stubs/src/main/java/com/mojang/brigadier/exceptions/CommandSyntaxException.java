// Stand-in for Mojang's Brigadier: com.mojang.brigadier.exceptions.CommandSyntaxException (a plain shell; members are added from the project's callers).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
}
