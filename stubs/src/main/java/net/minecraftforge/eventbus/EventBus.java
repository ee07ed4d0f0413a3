// Stand-in for Forge's net.minecraftforge.eventbus.EventBus: a plain working bus with priorities and cancelation.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
  private record Listener(Class<?> eventType, EventPriority priority, boolean receiveCanceled, Consumer<Event> action, long order) {
  }

  private final List<Listener> listeners = new CopyOnWriteArrayList<>();
  private long counter;

  public EventBus() {
  }

  @Override
  public void register(Object target) {
    // Given a Class, only its static @SubscribeEvent methods are taken and non-static ones are
    // skipped without error; Forge throws IllegalArgumentException for them, and likewise for
    // static ones when given an instance.
    if (target instanceof Class<?> cls) {
      for (Method m : cls.getDeclaredMethods()) {
        if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers())) {
          addMethod(null, m);
        }
      }
      return;
    }
    for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      for (Method m : c.getDeclaredMethods()) {
        if (m.isAnnotationPresent(SubscribeEvent.class) && !Modifier.isStatic(m.getModifiers())) {
          addMethod(target, m);
        }
      }
    }
  }

  private void addMethod(Object owner, Method m) {
    Class<?>[] params = m.getParameterTypes();
    if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
      throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but its parameter is not a single Event");
    }
    // This lets private and package-private methods subscribe, while Forge takes only public
    // methods.
    m.setAccessible(true);
    SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
    add(params[0], ann.priority(), ann.receiveCanceled(), event -> {
      try {
        m.invoke(owner, event);
      } catch (InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException re) throw re;
        if (cause instanceof Error err) throw err;
        throw new RuntimeException(cause);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
    });
  }

  @Override
  public <T extends Event> void addListener(Consumer<T> consumer) {
    Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
    if (type == null || type == TypeResolver.Unknown.class || !Event.class.isAssignableFrom(type)) {
      throw new IllegalStateException("Cannot find the event type of listener " + consumer + "; pass the event class explicitly");
    }
    addListener(EventPriority.NORMAL, false, castType(type), consumer);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Event> Class<T> castType(Class<?> type) {
    return (Class<T>) type;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
    add(eventType, priority, receiveCancelled, event -> consumer.accept((T) event));
  }

  private synchronized void add(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> action) {
    Listener l = new Listener(type, priority, receiveCanceled, action, counter++);
    int i = 0;
    while (i < listeners.size() && listeners.get(i).priority().ordinal() <= priority.ordinal()) {
      i++;
    }
    listeners.add(i, l);
  }

  @Override
  public boolean post(Event event) {
    for (Listener l : listeners) {
      if (!l.eventType().isInstance(event)) continue;
      if (event.isCanceled() && !l.receiveCanceled()) continue;
      l.action().accept(event);
    }
    return event.isCanceled();
  }
}
