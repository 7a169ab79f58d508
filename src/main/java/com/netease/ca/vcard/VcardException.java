/*
 * Checked exception for vCard parse failures, carrying a message or wrapping an underlying cause.
 */
package com.netease.ca.vcard;

public final class VcardException extends Exception
{
    public VcardException() {
		super();
	}

	public VcardException(String message) {
		super(message);
	}

	public VcardException(Throwable cause) {
		super(cause);
	}
	
}
