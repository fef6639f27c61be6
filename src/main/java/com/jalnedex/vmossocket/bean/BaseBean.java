/*
 * Gives subclasses a toString that returns their JSON form via GsonUtil, or an empty string when
 * serialization throws.
 */
package com.jalnedex.vmossocket.bean;

import com.jalnedex.vmossocket.util.GsonUtil;

import java.io.Serializable;

public class BaseBean implements Serializable {
    @Override
    public String toString() {
        String json = "";
        try {
            json = GsonUtil.GsonString(this);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return json;
    }
}
