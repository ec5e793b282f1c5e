/*
 * Provides one static method that takes no arguments and does nothing.
 */
package org.belnelor.belnelor1.util;

public class Blank {
    public static void blank() {
    }
}
