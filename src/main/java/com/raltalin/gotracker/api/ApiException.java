/*
 * Checked exception carrying an API error code and message; getMessage returns the stored message,
 * which is null for the no-argument form.
 */
package com.raltalin.gotracker.api;

public class ApiException extends Exception {
	int errorCode = 0;
	String message = null;

	public ApiException() {
	}

	public ApiException(int code, String msg) {
		this.errorCode = code;
		this.message = msg;
	}

	@Override
    public String getMessage() {
        return message;
    }
}
