// Stand-in for Minecraft Forge: net.minecraftforge.fml.event.lifecycle.ModLifecycleEvent (mod-bus loading stage events).
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public class ModLifecycleEvent extends Event implements IModBusEvent {
    /** Work for the main thread: this single-threaded stand-in runs it at once; as in Forge, a failure ends in the returned future. */
    public CompletableFuture<Void> enqueueWork(Runnable work) { return enqueueWork(() -> { work.run(); return null; }); }
    public <T> CompletableFuture<T> enqueueWork(Supplier<T> work) {
        try {
            return CompletableFuture.completedFuture(work.get());
        } catch (RuntimeException | Error e) {
            System.err.println("[forge] enqueued work failed: " + e);
            return CompletableFuture.failedFuture(e);
        }
    }
}
