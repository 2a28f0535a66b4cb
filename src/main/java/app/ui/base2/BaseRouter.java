/*
 * Presenter subclass taking an empty Callback interface, which its constructor ignores.
 */
package app.ui.base2;

import app.ui.mvp.BasePresenter;

public class BaseRouter extends BasePresenter {
    public BaseRouter(Callback base) {
    }

    public interface Callback {

    }
}
