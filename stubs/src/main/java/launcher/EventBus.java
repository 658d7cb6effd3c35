// Stand-in for Forge's event bus: static @SubscribeEvent methods of the registered classes, highest priority
// first; a cancelled event reaches only listeners with receiveCanceled.
package launcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;

final class EventBus {
	private final List<Method> listeners = new ArrayList<>();

	void register(Class<?> subscriber) {
		// Methods whose parameters are not exactly one Event are skipped, where Forge's register
		// throws IllegalArgumentException for them.
		for (Method method : subscriber.getDeclaredMethods())
			if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())
					&& method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0]))
				listeners.add(method);
		listeners.sort(Comparator.comparing(method -> method.getAnnotation(SubscribeEvent.class).priority()));
	}

	<E extends Event> E post(E event) {
		for (Method listener : listeners) {
			if (!listener.getParameterTypes()[0].isInstance(event)
					|| event.isCanceled() && !listener.getAnnotation(SubscribeEvent.class).receiveCanceled())
				continue;
			try {
				listener.setAccessible(true);
				listener.invoke(null, event);
			} catch (InvocationTargetException error) {
				throw new IllegalStateException("Listener " + listener.getDeclaringClass().getSimpleName() + "." + listener.getName()
						+ " failed on " + event.getClass().getSimpleName(), error.getCause());
			} catch (IllegalAccessException error) {
				throw new IllegalStateException(error);
			}
		}
		// Forge's post returns whether the event was cancelled instead.
		return event;
	}
}
