/*
 * Base callback whose onStatusChanged does nothing by default.
 */
package app.ui.base.callback;

import app.ui.base.BaseActivity;

public class ActivityCallback {

	public void onStatusChanged(BaseActivity activity, String statusMessage) {
	}

}
