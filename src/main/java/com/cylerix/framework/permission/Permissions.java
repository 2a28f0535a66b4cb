package com.cylerix.framework.permission;

/**
 * The result of one permission request: granted, denied, or not declared in the manifest.
 */
public enum Permissions {
    GRANTED,
    DENIED,
    NOT_FOUND
}
