package app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * The context of a toast on API 25: the toast's window is added through a WindowManager that
 * drops the BadTokenException thrown when the app's window token is already gone.
 */
public class ToastCompat extends ContextWrapper {

    public Toast toast;

    public ToastCompat(Context base) {
        super(base);
    }

    public void setToast(Toast toast) {
        this.toast = toast;
    }

    @Override
    public Context getApplicationContext() {
        return this;
    }

    @Override
    public Object getSystemService(String name) {
        final Object service = super.getSystemService(name);
        if (!WINDOW_SERVICE.equals(name) || service == null) {
            return service;
        }
        return Proxy.newProxyInstance(WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class},
                (proxy, method, args) -> {
                    try {
                        return method.invoke(service, args);
                    } catch (InvocationTargetException e) {
                        if (e.getCause() instanceof WindowManager.BadTokenException) {
                            return null;
                        }
                        throw e.getCause();
                    }
                });
    }
}
