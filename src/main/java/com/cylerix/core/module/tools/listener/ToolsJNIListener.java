/*
 * Declares start, per-item result and finish callbacks for tools work, on top of the inherited
 * listener contract.
 */
package com.cylerix.core.module.tools.listener;

import com.cylerix.core.listener.BussJNIListener;

public interface ToolsJNIListener extends BussJNIListener {

    public void onToolsStart();

    public void onToolsResult(String album, boolean isVideo, String id, String path, String filePath, boolean isOriginal);

    public void onToolsFinish();
}
