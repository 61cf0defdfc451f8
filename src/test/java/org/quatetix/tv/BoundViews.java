package org.quatetix.tv;

import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.quatetix.tv.support.annotation.Binding;

/**
 * Finds the @Binding view fields that Bindings.init left unset on a screen or dialog: on the
 * owner itself and on each binding object its fields hold.
 */
public final class BoundViews {
    private BoundViews() {
    }

    /** "Holder.field" for each bound view not found; the owner must hold at least one binding. */
    public static List<String> missing(Object owner) {
        List<String> missing = new ArrayList<>();
        int holders = check(owner, missing);
        for (Class<?> c = owner.getClass(); c.getName().startsWith("org.quatetix."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getType().isPrimitive() || !field.getType().getName().startsWith("org.quatetix.")) continue;
                Object value = get(field, owner);
                if (value != null) holders += check(value, missing);
            }
        }
        if (holders == 0) missing.add(owner.getClass().getSimpleName() + ": no binding");
        return missing;
    }

    private static int check(Object holder, List<String> missing) {
        int views = 0;
        for (Class<?> c = holder.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getAnnotation(Binding.class) == null || !View.class.isAssignableFrom(field.getType())) continue;
                views++;
                if (get(field, holder) == null) missing.add(holder.getClass().getSimpleName() + "." + field.getName());
            }
        }
        return views > 0 ? 1 : 0;
    }

    private static Object get(Field field, Object owner) {
        try {
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
