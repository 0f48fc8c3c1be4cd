/*
 * Holds one contrast level centred on 25 and maps it to a signed factor.
 */
package com.seltavio.beautycamera.beautify.entity;

public class ContrastProperties extends BeautifyEntity {

    private int value = 25;

    private int initialValue = value;

    public boolean isChanged() {
        return (value != 25);
    }

    public float getValueFactor() {
        // Level 25 gives 0, 75 gives 1.0 and 0 gives -0.5.
        return (value - 25) * 1.0f / 50;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public int getInitialValue() {
        return initialValue;
    }

    public void setInitialValue(int initialValue) {
        this.initialValue = initialValue;
    }
}
