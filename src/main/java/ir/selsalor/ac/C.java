/*
 * Holds one static string setting; it is a mutable field and is stored as text rather than as a
 * number.
 */
package ir.selsalor.ac;

public final class C {
    public static String DelaySplash = "3";
}
