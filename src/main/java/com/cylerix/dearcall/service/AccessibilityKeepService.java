/*
 * Accessibility service whose callbacks are empty: it handles no events and does nothing when
 * interrupted.
 */
package com.cylerix.dearcall.service;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityKeepService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

    }

    @Override
    public void onInterrupt() {

    }

}
