// Stand-in for Minecraft Forge: net.minecraftforge.fml.DistExecutor (runs code only on the named physical side, FMLEnvironment.dist).
package net.minecraftforge.fml;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

public class DistExecutor {
    public interface SafeRunnable extends Runnable, java.io.Serializable {}
    public interface SafeCallable<T> extends Callable<T>, java.io.Serializable {}
    public interface SafeSupplier<T> extends Supplier<T>, java.io.Serializable {}

    public static <T> T unsafeCallWhenOn(Dist dist, Supplier<Callable<T>> toRun) {
        if (dist != FMLEnvironment.dist) return null;
        try { return toRun.get().call(); }
        catch (RuntimeException e) { throw e; }
        catch (Exception e) { throw new RuntimeException(e); }
    }
    /**
     * Forge checks, outside production, that each safe* argument returns a method reference; this
     * stub runs safe* calls without that check.
     */
    public static <T> T safeCallWhenOn(Dist dist, Supplier<SafeCallable<T>> toRun) { return unsafeCallWhenOn(dist, toRun::get); }
    @Deprecated public static <T> T callWhenOn(Dist dist, Supplier<Callable<T>> toRun) { return unsafeCallWhenOn(dist, toRun); }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) { if (dist == FMLEnvironment.dist) toRun.get().run(); }
    public static void safeRunWhenOn(Dist dist, Supplier<SafeRunnable> toRun) { if (dist == FMLEnvironment.dist) toRun.get().run(); }
    @Deprecated public static void runWhenOn(Dist dist, Supplier<Runnable> toRun) { unsafeRunWhenOn(dist, toRun); }

    public static <T> T unsafeRunForDist(Supplier<Supplier<T>> clientTarget, Supplier<Supplier<T>> serverTarget) {
        return (FMLEnvironment.dist == Dist.CLIENT ? clientTarget : serverTarget).get().get();
    }
    public static <T> T safeRunForDist(Supplier<SafeSupplier<T>> clientTarget, Supplier<SafeSupplier<T>> serverTarget) {
        return (FMLEnvironment.dist == Dist.CLIENT ? clientTarget : serverTarget).get().get();
    }
    @Deprecated public static <T> T runForDist(Supplier<Supplier<T>> clientTarget, Supplier<Supplier<T>> serverTarget) { return unsafeRunForDist(clientTarget, serverTarget); }
}
