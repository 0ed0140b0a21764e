/*
 * Stand-in for android.hardware.barcode.Scanner, the built-in scanner SDK of a rugged handheld
 * (vendor SDK, no Maven artifact). The scan key is a device: Read() does nothing visible here, no
 * scan is triggered and no result comes back.
 */
package android.hardware.barcode;

public class Scanner {

    public static void Read() {
        // No scanner hardware in this stand-in.
    }
}
