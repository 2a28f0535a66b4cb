package org.xdty.phone.number.model;

/**
 * Stand-in for the xdty phone-number library's number type, written from the app's calls: a
 * number is a place or business (POI) or a reported one (REPORT).
 */
public enum Type {
    POI,
    REPORT
}
