/*
 * Gathers the pieces of a CommandRouter in any order; build() hands them over, falling back to a
 * plain UriDriver when none was set. Converters are kept by parameter type and a later
 * registration for the same type replaces the earlier one, so addGeneralValueConverters overrides
 * custom converters added before it and is overridden by those added after.
 */
package callara.client.android.commandrouter;

import callara.client.android.commandrouter.driver.UriDriver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the driver, the handlers and the value converters of a CommandRouter.
 */
public class CommandRouterBuilder {

    private UriDriver mDriver;
    private final List<CommandHandler> mHandlers = new ArrayList<>();
    /**
     * Also passed as is, so the router and this builder share one map.
     */
    private final Map<Class<?>, CommandRouter.ValueConverter> mConverters = new HashMap<>();

    public CommandRouterBuilder setDriver(UriDriver driver) {
        mDriver = driver;
        return this;
    }

    public CommandRouterBuilder addCommandHandler(CommandHandler handler) {
        mHandlers.add(handler);
        return this;
    }

    public CommandRouterBuilder addValueConverter(Class<?> type, CommandRouter.ValueConverter converter) {
        mConverters.put(type, converter);
        return this;
    }

    /** Converters for String and the primitive number and boolean types (and their boxes). */
    public CommandRouterBuilder addGeneralValueConverters() {
        CommandRouter.ValueConverter string = new CommandRouter.ValueConverter() {
            @Override
            public Object convert(String value) {
                return value;
            }
        };
        CommandRouter.ValueConverter integer = new CommandRouter.ValueConverter() {
            @Override
            public Object convert(String value) {
                // The number converters trim but do not catch: "abc" throws NumberFormatException,
                // which the router logs and turns into false.
                return Integer.valueOf(value.trim());
            }
        };
        CommandRouter.ValueConverter longValue = new CommandRouter.ValueConverter() {
            @Override
            public Object convert(String value) {
                return Long.valueOf(value.trim());
            }
        };
        CommandRouter.ValueConverter booleanValue = new CommandRouter.ValueConverter() {
            @Override
            public Object convert(String value) {
                String v = value.trim();
                // Never fails: only "1" or "true" in any case gives true, so "yes" or "0" give
                // false.
                return "1".equals(v) || "true".equalsIgnoreCase(v);
            }
        };
        CommandRouter.ValueConverter floatValue = new CommandRouter.ValueConverter() {
            @Override
            public Object convert(String value) {
                return Float.valueOf(value.trim());
            }
        };
        CommandRouter.ValueConverter doubleValue = new CommandRouter.ValueConverter() {
            @Override
            public Object convert(String value) {
                return Double.valueOf(value.trim());
            }
        };
        mConverters.put(String.class, string);
        // Primitive and boxed types share one converter; the router supplies the default for a
        // missing value before any converter runs.
        mConverters.put(int.class, integer);
        mConverters.put(Integer.class, integer);
        mConverters.put(long.class, longValue);
        mConverters.put(Long.class, longValue);
        mConverters.put(boolean.class, booleanValue);
        mConverters.put(Boolean.class, booleanValue);
        mConverters.put(float.class, floatValue);
        mConverters.put(Float.class, floatValue);
        mConverters.put(double.class, doubleValue);
        mConverters.put(Double.class, doubleValue);
        return this;
    }

    public CommandRouter build() {
        return new CommandRouter(mDriver != null ? mDriver : new UriDriver(), mHandlers, mConverters);
    }
}
