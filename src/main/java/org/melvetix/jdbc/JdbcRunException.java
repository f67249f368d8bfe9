/*
 * Unchecked wrapper for JDBC failures. The constructors that take a cause print its stack trace,
 * and they need a non-null cause.
 */
package org.melvetix.jdbc;

public class JdbcRunException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public JdbcRunException() {
		super();
	}

	public JdbcRunException(String message) {
		super(message);
	}

	public JdbcRunException(String message, Throwable cause) {
		super(message, cause);
		cause.printStackTrace();
	}

	public JdbcRunException(Throwable cause) {
		super(cause);
		cause.printStackTrace();
	}
}
