/*
 * Holds shared compile-time constants: string keys and a small set of distinct int codes.
 * BigIdentifier and Big repeat the values declared in SocketConstant, so a change to one copy
 * should be matched in the other.
 */
package vmos.com.feedback.utils;

public class Constant {

    public static final String VIRTUAL = "virtual";
    public static final int DEFAULT_RESOLUTION_1080 = 97;
    public static final int DEFAULT_RESOLUTION_720 = 98;
    public static final int DEFAULT_RESOLUTION = 99;

    /**
     * These codes sit just below the default ones, and 96, between the two groups, is taken by
     * PHYSICAL_RETURN_KEY, so every code in 93 to 99 stays unique.
     */
    public static final int LATER_ON_DEFAULT_RESOLUTION_1080 = 93;
    public static final int LATER_ON_DEFAULT_RESOLUTION_720 = 94;
    public static final int LATER_ON_DEFAULT_RESOLUTION = 95;

    public static final int PHYSICAL_RETURN_KEY = 96;

    public static final String BigIdentifier = "BigIdentifier";
    public static final String Big = "Big";
    public static final String Setting = "Setting";
    public static final String LOONG_SOCKET_NAME = "LOONG_SOCKET_NAME";

    public static final String GOQQ = "GOQQ";

    public static final String SOCKETLOG = "SOCKETLOG";
}
