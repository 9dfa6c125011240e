package org.obvazo.utils;

import android.view.View;
import android.view.Window;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Builds a view holder: each field gets the view whose id in idClass (R.id) has the field's name.
 */
public class GetViewUtils {

    /**
     * idClass fields must be public static ints named after the holder's fields, as R.id's are.
     */
    public static <T> T CreateViewByHolder(Window window, Class<T> holderClass, Class idClass) {
        // An activity's or dialog's window calls back into that activity or dialog.
        T holder = newHolder(holderClass, window.getCallback(), window.getContext());
        fill(holder, window.getDecorView(), idClass);
        return holder;
    }

    public static <T> T CreateViewByHolder(View view, Class<T> holderClass, Class idClass) {
        T holder = newHolder(holderClass, view, view.getContext());
        fill(holder, view, idClass);
        return holder;
    }

    /**
     * Holders are mostly inner classes; the enclosing instance is taken from the candidates when one
     * fits, else left null (holders only keep fields).
     */
    private static <T> T newHolder(Class<T> holderClass, Object... outers) {
        try {
            Class<?> outerClass = holderClass.getEnclosingClass();
            // Top-level and static nested holders need a no-argument constructor.
            if (outerClass == null || Modifier.isStatic(holderClass.getModifiers())) {
                Constructor<T> c = holderClass.getDeclaredConstructor();
                // Lets private constructors be used.
                c.setAccessible(true);
                return c.newInstance();
            }
            Object outer = null;
            // The first candidate of the enclosing type wins. For a window, the callback is tried
            // before the context.
            for (Object o : outers) {
                if (outerClass.isInstance(o)) {
                    outer = o;
                    break;
                }
            }
            // An inner class's constructor takes the enclosing instance. Holders whose
            // constructors take any other parameters fail here with a RuntimeException.
            Constructor<T> c = holderClass.getDeclaredConstructor(outerClass);
            c.setAccessible(true);
            return c.newInstance(outer);
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + holderClass.getName(), e);
        }
    }

    private static void fill(Object holder, View root, Class idClass) {
        for (Field field : holder.getClass().getDeclaredFields()) {
            // Skips the hidden reference to the enclosing instance, and static fields. Only fields
            // declared in the holder class itself are filled.
            if (field.isSynthetic() || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                // getField finds only public fields, and getInt(null) requires a static int.
                int id = idClass.getField(field.getName()).getInt(null);
                field.setAccessible(true);
                // A missing view sets the field to null. A view of the wrong type throws
                // IllegalArgumentException, which is not caught.
                field.set(holder, root.findViewById(id));
            } catch (NoSuchFieldException e) {
                // no view with this name: the field stays null
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
