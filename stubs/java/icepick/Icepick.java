// Stand-in for Icepick (frankiesardo:icepick is not served; its annotation processor is not run): a
// small working replacement that saves and restores the @State fields of a target by reflection,
// each under "ClassName.fieldName" in the Bundle.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;

public final class Icepick {

    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(State.class)) {
                    // Private @State fields are reached here through setAccessible, while Icepick
                    // itself works through generated code that needs non-private fields.
                    field.setAccessible(true);
                    try {
                        put(state, c.getName() + "." + field.getName(), field.get(target));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static <T> void restoreInstanceState(T target, Bundle state) {
        if (state == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                String key = c.getName() + "." + field.getName();
                if (field.isAnnotationPresent(State.class) && state.containsKey(key)) {
                    field.setAccessible(true);
                    try {
                        field.set(target, state.get(key));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(Bundle b, String key, Object value) {
        if (value == null) {
            b.putString(key, null);
        } else if (value instanceof Boolean) {
            b.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            b.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            b.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            b.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            b.putDouble(key, (Double) value);
        } else if (value instanceof String) {
            b.putString(key, (String) value);
        } else if (value instanceof Bundle) {
            b.putBundle(key, (Bundle) value);
        } else if (value instanceof Parcelable) {
            b.putParcelable(key, (Parcelable) value);
        } else if (value instanceof ArrayList && allParcelable((ArrayList<?>) value)) {
            b.putParcelableArrayList(key, (ArrayList<Parcelable>) value);
        } else if (value instanceof SparseArray) {
            b.putSparseParcelableArray(key, (SparseArray<Parcelable>) value);
        } else if (value instanceof Serializable) {
            b.putSerializable(key, (Serializable) value);
        } else {
            // This stub rejects a field type that a Bundle cannot hold only when saving at run
            // time, whereas Icepick's annotation processor rejects it at build time.
            throw new IllegalArgumentException("@State field " + key + " has a type a Bundle cannot hold: " + value.getClass());
        }
    }

    private static boolean allParcelable(ArrayList<?> list) {
        for (Object o : list) {
            if (!(o instanceof Parcelable)) return false;
        }
        return true;
    }
}
