/*
 * Implements the three tools callbacks as empty methods, so a subclass can override only the ones
 * it needs.
 */
package com.cylerix.core.module.tools.listener;

public class ToolsJNISimpleListener implements ToolsJNIListener {

    @Override
    public void onToolsStart() {

    }

    @Override
    public void onToolsResult(String album, boolean isVideo, String id, String path, String filePath, boolean isOriginal) {

    }

    @Override
    public void onToolsFinish() {

    }
}
