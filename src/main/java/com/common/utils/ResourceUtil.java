/*
 * Resolves a resource id to text; a null context or a non-positive id gives empty text.
 */
package com.common.utils;

import android.content.Context;

public class ResourceUtil {
    public static CharSequence getText(Context context,int id){
        if(context == null || id<=0){
            return "";
        }
        return context.getResources().getText(id);
    }
}
