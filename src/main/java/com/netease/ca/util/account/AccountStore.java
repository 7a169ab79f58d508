package com.netease.ca.util.account;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns an account's password into the verifier the login sends, so that the password itself
 * never goes over the wire.
 */
public final class AccountStore {
	private static final AccountStore instance = new AccountStore();

	private AccountStore() {
	}

	public static AccountStore getInstance() {
		return instance;
	}

	/**
	 * The lower-case hex MD5 of the password's UTF-8 bytes.
	 */
	public String computeVerifier(String password) {
		try {
			// Hashing the UTF-8 bytes gives the same verifier for non-ASCII passwords on every
			// device; a null password throws NullPointerException here.
			byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// & 0xff turns a signed byte into 0..255 and %02x keeps a leading zero, e.g. -1
				// gives "ff" and 5 gives "05"; the result is always 32 characters.
				hex.append(String.format("%02x", digest[i] & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these are not expected to
			// happen.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
