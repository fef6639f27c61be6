package com.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
  
  /**
   * The input is treated as seconds and multiplied by 1000, so 90 becomes 90000 ms.
   */
  public static String getDateStrByTimeMillis(long timeMillis) {
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date d1 = new Date(timeMillis * 1000);
    return format.format(d1);
  }
  
  public static String getDateStr(long timeMillis, String formatStr) {
    SimpleDateFormat format = new SimpleDateFormat(formatStr);
    Date d1 = new Date(timeMillis);
    return format.format(d1);
  }
  
}
