/*
 * Holds one feedback type as two strings: the label OpinionAdapter displays for a row, and the
 * value its getCheckStr returns when that row is selected.
 */
package vmos.com.feedback.network.model;

/**
 * A feedback type: dictName is shown, dictValue is sent as feedbackType.
 */
public class DictNameInfo {

    private String dictName;
    private String dictValue;

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public String getDictValue() {
        return dictValue;
    }

    public void setDictValue(String dictValue) {
        this.dictValue = dictValue;
    }
}
