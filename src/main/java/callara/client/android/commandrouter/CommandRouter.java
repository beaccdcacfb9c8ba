/*
 * Dispatches a link string to an annotated handler method by reflection. The builder supplies the
 * driver that splits the link, the handlers indexed by their @HandlerAlias, and converters keyed
 * by parameter type; executeCommand parses, finds the handler and method, builds the argument
 * array and invokes it, turning every failure into false.
 */
package callara.client.android.commandrouter;

import callara.client.android.commandrouter.annotation.CommandAlias;
import callara.client.android.commandrouter.annotation.HandlerAlias;
import callara.client.android.commandrouter.annotation.ParamAlias;
import callara.client.android.commandrouter.driver.UriDriver;
import callara.client.android.utils.LogUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs a link on the handler method that serves it: the link's host picks the @HandlerAlias
 * class, its path the @CommandAlias method, and its query the @ParamAlias parameters.
 */
public class CommandRouter {

    private static final String TAG = "CommandRouter";

    /** Turns the text of a link parameter into a method parameter value. */
    public interface ValueConverter {
        Object convert(String value);
    }

    private final UriDriver mDriver;
    private final Map<String, CommandHandler> mHandlers = new HashMap<>();
    /**
     * The builder's own map, not a copy, so converters added to that builder later also reach this
     * router.
     */
    private final Map<Class<?>, ValueConverter> mConverters;

    CommandRouter(UriDriver driver, List<CommandHandler> handlers, Map<Class<?>, ValueConverter> converters) {
        mDriver = driver;
        mConverters = converters;
        for (CommandHandler handler : handlers) {
            HandlerAlias alias = handler.getClass().getAnnotation(HandlerAlias.class);
            if (alias != null) {
                // Handlers without @HandlerAlias are dropped; with a repeated alias the later
                // handler replaces the earlier.
                mHandlers.put(alias.value(), handler);
            }
        }
    }

    /**
     * True when a handler method served the link; false for a link no handler knows, a parameter
     * that cannot be converted, or a method that failed.
     */
    public boolean executeCommand(Object context, String url) {
        UriDriver.Command command = mDriver.parse(url);
        if (command == null) {
            return false;
        }
        CommandHandler handler = mHandlers.get(command.handler);
        if (handler == null) {
            return false;
        }
        Method method = findMethod(handler.getClass(), command.command);
        if (method == null) {
            return false;
        }
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            ParamAlias paramAlias = null;
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof ParamAlias) {
                    paramAlias = (ParamAlias) annotation;
                }
            }
            // Every parameter without @ParamAlias gets the context, not only the first one.
            if (paramAlias == null) {
                // the unnamed parameter is the caller's context
                args[i] = context;
                continue;
            }
            // Null when the link lacks the parameter, which convert turns into the type's default.
            String value = command.params.get(paramAlias.value());
            try {
                args[i] = convert(types[i], value);
            } catch (Exception e) {
                LogUtils.e(TAG, "bad parameter " + paramAlias.value() + " in " + url, e);
                return false;
            }
        }
        try {
            // Needed because a public method of a non-public handler class cannot be invoked
            // reflectively otherwise.
            method.setAccessible(true);
            // An exception thrown by the handler arrives wrapped in InvocationTargetException and,
            // like a wrong argument, is logged and gives false.
            method.invoke(handler, args);
            return true;
        } catch (Exception e) {
            LogUtils.e(TAG, "command failed: " + url, e);
            return false;
        }
    }

    private static Method findMethod(Class<?> handlerClass, String commandName) {
        // getMethods covers only public methods, inherited ones included; the first with the name
        // wins.
        for (Method method : handlerClass.getMethods()) {
            CommandAlias alias = method.getAnnotation(CommandAlias.class);
            if (alias != null && alias.value().equals(commandName)) {
                return method;
            }
        }
        return null;
    }

    /** A missing parameter gives the type's default: 0, false or null. */
    private Object convert(Class<?> type, String value) {
        // An empty value gets the default for every type but String: "?count=" gives 0 for an int,
        // null for an Integer, and "" for a String.
        if (value == null || (value.length() == 0 && type != String.class)) {
            return defaultValue(type);
        }
        ValueConverter converter = mConverters.get(type);
        if (converter == null) {
            // Caught in executeCommand, so a type without a converter makes the link fail instead
            // of crashing.
            throw new IllegalArgumentException("no converter for " + type.getName());
        }
        return converter.convert(value);
    }

    /**
     * Primitives need a non-null value for invoke; boxed and other types get null.
     */
    private static Object defaultValue(Class<?> type) {
        if (type == int.class) {
            return 0;
        } else if (type == long.class) {
            return 0L;
        } else if (type == boolean.class) {
            return false;
        } else if (type == float.class) {
            return 0f;
        } else if (type == double.class) {
            return 0d;
        }
        return null;
    }
}
