// Stand-in for Mojang's Brigadier: com.mojang.brigadier.exceptions.CommandExceptionType (a kind of command error).
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
