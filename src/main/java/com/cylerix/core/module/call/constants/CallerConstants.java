/*
 * Declares an empty interface in the call module's constants package.
 */
package com.cylerix.core.module.call.constants;

public interface CallerConstants {
}
