/*
 * Stand-in for the Zalbetro pin pad SDK, which no registry here serves: the error that its calls
 * throw.
 */
package com.zalbetro;

public class ZalbetroException extends Exception {

	private static final long serialVersionUID = 1L;

	public ZalbetroException(String message) {
		super(message);
	}
}
