/*
 * Maps a class or an object to the class to compare by, so that int and Integer, for example, come
 * out as the same Integer class. The Class overload boxes primitive classes. The Object overload
 * needs no mapping, since a value passed as Object is already boxed.
 */
package callara.client.android.utils.java;

/**
 * Class lookups that treat a primitive and its wrapper as the same class.
 */
public class TypeTools {

    private TypeTools() {
    }

    /** The wrapper for a primitive class, the class itself otherwise (null stays null). */
    public static Class<?> getClass(Class<?> clazz) {
        // Non-primitive classes, arrays of primitives included, pass through unchanged.
        if (clazz == null || !clazz.isPrimitive()) {
            return clazz;
        }
        if (clazz == int.class) {
            return Integer.class;
        } else if (clazz == long.class) {
            return Long.class;
        } else if (clazz == boolean.class) {
            return Boolean.class;
        } else if (clazz == double.class) {
            return Double.class;
        } else if (clazz == float.class) {
            return Float.class;
        } else if (clazz == short.class) {
            return Short.class;
        } else if (clazz == byte.class) {
            return Byte.class;
        } else if (clazz == char.class) {
            return Character.class;
        }
        // void.class is the one primitive left at this point, so it maps to Void.
        return Void.class;
    }

    /** The class of an object (a boxed value gives its wrapper); null for null. */
    public static Class<?> getClass(Object object) {
        if (object == null) {
            return null;
        }
        return object.getClass();
    }
}
