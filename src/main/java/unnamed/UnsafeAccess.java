/*
 * Finds the sun.misc.Unsafe instance by reading each field declared on Unsafe reflectively and
 * returning the first value that is an Unsafe, or null if none is. Through run, the same lookup
 * can be handed to AccessController.doPrivileged as a privileged action.
 */
package unnamed;

import java.lang.reflect.Field;
import java.security.PrivilegedExceptionAction;

import sun.misc.Unsafe;

public final class UnsafeAccess implements PrivilegedExceptionAction {
    public static Unsafe getUnsafe() throws IllegalAccessException {
        for (Field field : Unsafe.class.getDeclaredFields()) {
            // Each field is opened before it is read, since it need not be public.
            field.setAccessible(true);
            Object obj = field.get(null);
            Class<Unsafe> cls = Unsafe.class;
            if (cls.isInstance(obj)) {
                return cls.cast(obj);
            }
        }
        return null;
    }

    @Override // java.security.PrivilegedExceptionAction
    public final Object run() throws IllegalAccessException {
        return getUnsafe();
    }
}
