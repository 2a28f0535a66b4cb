/*
 * Declares an empty interface with no constants or methods of its own.
 */
package com.cylerix.core.push;

public interface PushConstants {
}
