// Stand-in for Minecraft Forge: net.minecraftforge.eventbus.EventBus, the working IEventBus (register by
// @SubscribeEvent, addListener by event type, priorities, canceled events, generic events).
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.*;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private static final class Listener {
        final EventPriority priority; final boolean receiveCanceled; final Class<?> type; final Type generic;
        final Object owner; final Consumer<Event> call;
        final Map<Class<?>, Boolean> fits = new java.util.concurrent.ConcurrentHashMap<>(); // for a Consumer whose type is unknown
        Listener(EventPriority p, boolean rc, Class<?> type, Type generic, Object owner, Consumer<Event> call) {
            priority = p; receiveCanceled = rc; this.type = type; this.generic = generic; this.owner = owner; this.call = call;
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** Per event class, the listeners that may take it (rebuilt after any change). */
    private final Map<Class<?>, List<Listener>> byEventClass = new java.util.concurrent.ConcurrentHashMap<>();
    private final String name;

    public EventBus() { this("bus"); }
    public EventBus(String name) { this.name = name; }

    private synchronized void add(Listener l) {
        int i = 0;
        while (i < listeners.size() && listeners.get(i).priority.ordinal() <= l.priority.ordinal()) i++;
        listeners.add(i, l);
        byEventClass.clear();
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null && c != Object.class; c = statics ? null : c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
                m.setAccessible(true);
                Type generic = null;
                if (GenericEvent.class.isAssignableFrom(m.getParameterTypes()[0]) && m.getGenericParameterTypes()[0] instanceof ParameterizedType pt) {
                    Type arg = pt.getActualTypeArguments()[0];
                    if (arg instanceof ParameterizedType ap) arg = ap.getRawType();
                    if (arg instanceof Class) generic = arg;
                }
                Object receiver = statics ? null : target;
                add(new Listener(sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], generic, target, e -> {
                    try { m.invoke(receiver, e); }
                    catch (IllegalAccessException x) { throw new IllegalStateException(x); }
                    catch (InvocationTargetException x) {
                        if (x.getCause() instanceof RuntimeException r) throw r;
                        if (x.getCause() instanceof Error r) throw r;
                        throw new RuntimeException(x.getCause());
                    }
                }));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Event> void listen(EventPriority p, boolean rc, Class<?> type, Type generic, Consumer<T> consumer) {
        add(new Listener(p, rc, type, generic, consumer, e -> consumer.accept((T) e)));
    }

    @Override public <T extends Event> void addListener(Consumer<T> consumer) { listen(EventPriority.NORMAL, false, null, null, consumer); }
    @Override public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) { listen(priority, false, null, null, consumer); }
    @Override public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) { listen(priority, receiveCanceled, null, null, consumer); }
    @Override public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) { listen(priority, receiveCanceled, eventType, null, consumer); }
    @Override public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClass, Consumer<T> consumer) { listen(EventPriority.NORMAL, false, null, genericClass, consumer); }
    @Override public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClass, EventPriority priority, Consumer<T> consumer) { listen(priority, false, null, genericClass, consumer); }

    @Override
    public void unregister(Object target) { listeners.removeIf(l -> l.owner == target); byEventClass.clear(); }

    /** True when a ClassCastException comes from the cast of the event at the entry of a lambda or method reference. */
    private static boolean castAtEntry(ClassCastException x) {
        StackTraceElement[] st = x.getStackTrace();
        return st.length > 0 && (st[0].getClassName().equals(EventBus.class.getName()) || st[0].getClassName().contains("$$Lambda"));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> candidates = byEventClass.computeIfAbsent(event.getClass(),
                c -> listeners.stream().filter(l -> l.type == null || l.type.isAssignableFrom(c)).toList());
        for (Listener l : candidates) {
            if (l.generic != null && (!(event instanceof IGenericEvent<?> g) || g.getGenericType() != l.generic)) continue;
            if (event.isCancelable() && event.isCanceled() && !l.receiveCanceled) continue;
            event.setPhase(l.priority);
            if (l.type != null) { l.call.accept(event); continue; }
            // Unlike Forge, which works out a consumer's event type when the listener is added, a
            // listener added with no type is tried on each new event class: a ClassCastException
            // thrown at the consumer's entry marks that class as not fitting, so later events of
            // it skip the listener, while any other exception, or one for a class already seen, is
            // rethrown.
            Boolean fits = l.fits.get(event.getClass());
            if (fits == Boolean.FALSE) continue;
            try { l.call.accept(event); if (fits == null) l.fits.put(event.getClass(), true); }
            catch (ClassCastException x) {
                if (fits != null || !castAtEntry(x)) throw x;
                l.fits.put(event.getClass(), false);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    @Override public String toString() { return "EventBus[" + name + ", " + listeners.size() + " listeners]"; }
}
