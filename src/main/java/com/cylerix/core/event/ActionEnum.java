/*
 * Lists the kinds of action an event bean can report; the only one is CALL.
 */
package com.cylerix.core.event;

public enum ActionEnum {
    CALL
}
