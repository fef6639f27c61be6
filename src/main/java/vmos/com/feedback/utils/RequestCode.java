/*
 * Holds a shared int request code; the field is not final, so any assignment changes it for every
 * reader.
 */
package vmos.com.feedback.utils;

public class RequestCode {

    public static int TO_REFRESH = 1001;
}
