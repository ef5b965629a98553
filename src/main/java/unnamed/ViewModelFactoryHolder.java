/*
 * Packs several callbacks into one class, whose int kind picks the behavior where it differs. As a
 * ViewModelProvider.Factory, every create overload ends in the reflective no-argument
 * create(Class). As a FieldGetter, getValue reads a different record field per kind, and four
 * shared static instances cover kinds 11, 14, 15 and 21. The remaining interface methods are
 * no-ops or fixed answers, and two static helpers build a straight-line Path and merge protobuf
 * map fields.
 */
package unnamed;

import android.graphics.Path;

import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.protobuf.MapFieldLite;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

public class ViewModelFactoryHolder implements ViewModelProvider.Factory, FieldGetter, ClassSupportCheck, ItemChangeCallback, InstanceProvider {
    public static final ViewModelFactoryHolder factoryA = new ViewModelFactoryHolder(11);
    public static final ViewModelFactoryHolder factoryB = new ViewModelFactoryHolder(14);
    public static final ViewModelFactoryHolder factoryC = new ViewModelFactoryHolder(15);
    public static final ViewModelFactoryHolder factoryD = new ViewModelFactoryHolder(21);
    public static ViewModelFactoryHolder lastFactory;
    public final int kind;

    public ViewModelFactoryHolder(int kind) {
        this.kind = kind;
    }

    public static Path createLinePath(float startX, float startY, float endX, float endY) {
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(endX, endY);
        return path;
    }

    /**
     * Returns target itself when source is empty. Otherwise an immutable target is first copied,
     * so the merged map may be a new object and callers must use the return value.
     */
    public static final MapFieldLite mergeMaps(Object target, Object source) {
        MapFieldLite merged = (MapFieldLite) target;
        MapFieldLite other = (MapFieldLite) source;
        if (!other.isEmpty()) {
            if (!merged.isMutable()) {
                merged = merged.mutableCopy();
            }
            if (!other.isEmpty()) {
                merged.putAll(other);
            }
        }
        return merged;
    }

    @Override
    public ViewModelBase create(Class cls, CreationExtras extras) {
        return create(cls);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
    }

    public ViewModelFactoryHolder() {
        this.kind = 6;
        new SimpleArrayMap(0);
        new LongSparseArray();
    }

    @Override
    public boolean isSupported(Class cls) {
        return false;
    }

    @Override
    public void notifyChanged(int first, int second, int third, boolean flag) {
    }

    public ViewModelFactoryHolder(StaggeredGridLayoutManager staggeredGridLayoutManager) {
        this.kind = 1;
    }

    @Override
    public ViewModelBase create(KClass reference, CreationExtras extras) {
        return create(JvmClassMappingKt.getJavaClass(reference), extras);
    }

    @Override
    public ProvidedInstance createUnsupported(Class cls) {
        throw new IllegalStateException("This should never be called.");
    }

    @Override
    public Object getValue(Record record) {
        // The kind selects the record type, so factoryC (kind 15) reads a CountRecord's count and
        // boxes it. Kinds 21, 1 and 6 all take the DataRecord branch, and a record of any other
        // type throws ClassCastException.
        switch (this.kind) {
            case 11:
                return ((KeyedRecord) record).key;
            case 14:
                return ((ValueRecord) record).value;
            case 15:
                return new Integer(((CountRecord) record).count);
            default:
                return ((DataRecord) record).data;
        }
    }

    @Override
    public ViewModelBase create(Class cls) {
        try {
            Object instance;
            try {
                // Needs an accessible no-argument constructor. A missing, abstract or inaccessible
                // one is rewrapped with the class name, while an exception thrown by the
                // constructor itself reaches the outer catch as an InvocationTargetException.
                instance = cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Cannot create an instance of " + cls, e);
            } catch (InstantiationException e) {
                throw new RuntimeException("Cannot create an instance of " + cls, e);
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot create an instance of " + cls, e);
            }
            return (ViewModelBase) instance;
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Rethrows any Throwable, checked or not, without declaring it, relying on the unchecked cast
     * to T being erased.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
