/*
 * Wraps the list of feedback types that postGetTypeList delivers as its result data; the list is
 * null until it is set.
 */
package vmos.com.feedback.network.model;

import java.util.List;

/**
 * The feedback types.
 */
public class DictNameModel {

    private List<DictNameInfo> dictNames;

    public List<DictNameInfo> getDictNames() {
        return dictNames;
    }

    public void setDictNames(List<DictNameInfo> dictNames) {
        this.dictNames = dictNames;
    }
}
