package com.cylerix.core.listener;

/**
 * Base type of every module listener that a BaseBuss module holds and calls back.
 */
public interface BussJNIListener {
}
