// Stand-in for the xUtils 2 library, written from the app's calls: view and event injection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ViewUtils {

    public static void inject(Activity activity) {
        for (Class<?> c = activity.getClass(); !isFramework(c); c = c.getSuperclass()) {
            ContentView cv = c.getAnnotation(ContentView.class);
            if (cv != null) {
                activity.setContentView(cv.value());
                break;
            }
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(final Object handler, View root) {
        for (Class<?> c = handler.getClass(); !isFramework(c); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi != null) {
                    f.setAccessible(true);
                    try {
                        f.set(handler, root.findViewById(vi.value()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            // Only OnClick, OnItemClick and OnItemLongClick are wired here; xUtils 2 also binds
            // its other event annotations and injects resources and preferences.
            for (final Method m : c.getDeclaredMethods()) {
                OnClick click = m.getAnnotation(OnClick.class);
                OnItemClick item = m.getAnnotation(OnItemClick.class);
                OnItemLongClick longItem = m.getAnnotation(OnItemLongClick.class);
                m.setAccessible(true);
                for (int viewId : click == null ? new int[0] : click.value()) {
                    View v = root.findViewById(viewId);
                    if (v != null) {
                        v.setOnClickListener(view -> call(handler, m, view));
                    }
                }
                for (int viewId : item == null ? new int[0] : item.value()) {
                    AdapterView<?> v = (AdapterView<?>) root.findViewById(viewId);
                    if (v != null) {
                        v.setOnItemClickListener((parent, view, position, id) ->
                                call(handler, m, parent, view, position, id));
                    }
                }
                for (int viewId : longItem == null ? new int[0] : longItem.value()) {
                    AdapterView<?> v = (AdapterView<?>) root.findViewById(viewId);
                    if (v != null) {
                        v.setOnItemLongClickListener((parent, view, position, id) ->
                                Boolean.TRUE.equals(call(handler, m, parent, view, position, id)));
                    }
                }
            }
        }
    }

    private static boolean isFramework(Class<?> c) {
        String n = c == null ? "java." : c.getName();
        return n.startsWith("android.") || n.startsWith("androidx.") || n.startsWith("java.");
    }

    // Passes the listener's arguments, as many as the method takes.
    private static Object call(Object handler, Method m, Object... args) {
        try {
            return m.invoke(handler, Arrays.copyOf(args, m.getParameterTypes().length));
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new IllegalStateException(t);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
