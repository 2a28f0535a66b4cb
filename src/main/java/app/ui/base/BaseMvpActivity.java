package app.ui.base;

import app.ui.mvp.BaseView;

/**
 * Base of the screens whose presenter implements a contract of their own; the presenter is made by
 * createPresenter and driven through the lifecycle as in BaseActivity.
 */
public class BaseMvpActivity<P extends BaseView> extends BaseActivity<P> {
}
