/*
 * Creates an object of a generic type argument by reflection. It walks up from o's class to the
 * first superclass that was declared with type arguments.
 */
package zzw.library.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TUtil {

    /** Instantiates the i-th generic argument of o's nearest parameterized superclass. */
    @SuppressWarnings("unchecked")
    public static <T> T getT(Object o, int i) {
        Class<?> c = o.getClass();
        while (c != null) {
            Type t = c.getGenericSuperclass();
            if (t instanceof ParameterizedType) {
                try {
                    // This needs an accessible no-argument constructor. A failed cast, a bad index
                    // or a failed construction is rethrown as a RuntimeException, and null is
                    // returned when no parameterized superclass exists.
                    return ((Class<T>) ((ParameterizedType) t).getActualTypeArguments()[i]).newInstance();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            c = c.getSuperclass();
        }
        return null;
    }
}
