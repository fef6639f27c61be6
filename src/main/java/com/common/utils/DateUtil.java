/*
 * Formats epoch times as date strings in the default time zone.
 */
package com.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
  
  public static String getDateStrByTimeMillis(long timeMillis) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // The argument is taken as seconds and multiplied by 1000; getDateStr takes milliseconds.
    return format.format(new Date(timeMillis * 1000));
  }
  
  public static String getDateStr(long timeMillis, String formatStr) {
    SimpleDateFormat format = new SimpleDateFormat(formatStr);
    return format.format(new Date(timeMillis));
  }
  
}
