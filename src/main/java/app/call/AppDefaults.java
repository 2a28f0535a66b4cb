/*
 * A final class with no fields, methods or constructors declared.
 */
package app.call;

public final class AppDefaults {
}
