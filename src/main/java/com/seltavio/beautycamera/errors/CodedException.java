/*
 * A checked exception that carries an integer code and can wrap a cause; the code can be read and
 * replaced after construction.
 */
package com.seltavio.beautycamera.errors;

public class CodedException extends Exception {
    private int code;

    public CodedException(int code) {
        this.code = code;
    }

    public CodedException(int code, Throwable throwable) {
        super(throwable);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
