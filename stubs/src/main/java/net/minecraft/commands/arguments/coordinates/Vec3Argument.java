// Stand-in for Minecraft: net.minecraft.commands.arguments.coordinates.Vec3Argument (x y z, each absolute or ~relative to the source).
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class Vec3Argument implements ArgumentType<Vec3Argument.Coordinates> {
    public static Vec3Argument m_120841_() { return new Vec3Argument(); }
    public static Vec3 m_120844_(CommandContext<CommandSourceStack> ctx, String name) { return ctx.getArgument(name, Coordinates.class).resolve(ctx.getSource().m_81371_()); }
    /**
     * Reads only absolute and ~ parts. Minecraft also takes ^ local coordinates and centres
     * whole-number absolute x and z by adding 0.5.
     */
    public Coordinates parse(StringReader r) throws CommandSyntaxException {
        double[] v = new double[3]; boolean[] rel = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) r.expect(' ');
            if (r.canRead() && r.peek() == '~') { rel[i] = true; r.skip(); v[i] = r.canRead() && r.peek() != ' ' ? r.readDouble() : 0; }
            else v[i] = r.readDouble();
        }
        return new Coordinates(v, rel);
    }
    public record Coordinates(double[] v, boolean[] rel) {
        public Vec3 resolve(Vec3 at) { return new Vec3(v[0] + (rel[0] ? at.f_82479_ : 0), v[1] + (rel[1] ? at.f_82480_ : 0), v[2] + (rel[2] ? at.f_82481_ : 0)); }
    }
}
