// Stand-in for the Minecraft 1.8.9 client with Forge: calls each registered @SubscribeEvent method whose parameter accepts a posted event.
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus
{
    private final List<Object> listeners = new ArrayList<Object>();

    /**
     * A game loads each mod once, so a listener replaces any earlier one of the same class: a test
     * that loads the mod again keeps one tracker listening.
     */
    public void register(Object target)
    {
        for (int i = listeners.size() - 1; i >= 0; i--)
        {
            if (listeners.get(i).getClass() == target.getClass())
            {
                listeners.remove(i);
            }
        }
        listeners.add(target);
    }

    /**
     * Posts any object and returns nothing; Forge's post takes an Event and returns whether it was
     * cancelled.
     */
    public void post(Object event)
    {
        for (Object listener : new ArrayList<Object>(listeners))
        {
            for (Method method : listener.getClass().getMethods())
            {
                if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterTypes().length == 1
                    && method.getParameterTypes()[0].isInstance(event))
                {
                    try
                    {
                        method.invoke(listener, event);
                    }
                    catch (InvocationTargetException e)
                    {
                        throw new RuntimeException(e.getCause());
                    }
                    catch (IllegalAccessException e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
