/*
 * Non-instantiable holder with no members.
 */
package com.obtevan.demoniclegends.races1960;

public final class RaceCommands { private RaceCommands() {} }
