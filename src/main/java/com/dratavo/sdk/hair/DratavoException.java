/*
 * A checked exception that carries an integer errorCode beside its message, read back through
 * getErrorCode.
 */
package com.dratavo.sdk.hair;

public class DratavoException extends Exception {

    private static final long serialVersionUID = 1L;
	public int errorCode;

    public DratavoException(String message, int errorCode) {
        super(message);
        this.errorCode=errorCode;
    }

    public int getErrorCode(){
    	return errorCode;
    }
}
