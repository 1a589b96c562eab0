// Stand-in for the MinePiece mod: net.mcreator.minepiece.procedures.KaishinProcedure (a plain shell; members are added from the project's callers).
package net.mcreator.minepiece.procedures;

public class KaishinProcedure {
}
