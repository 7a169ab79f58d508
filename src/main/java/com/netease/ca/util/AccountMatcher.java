package com.netease.ca.util;

import java.util.regex.Pattern;

/**
 * Patterns for mail accounts and server addresses.
 */
public final class AccountMatcher {
	/**
	 * A mail account of the domains the login screen accepts (LogInActivitiy.EMAIL_SUFFIXES).
	 */
	private static final Pattern ACCOUNT_PATTERN = Pattern.compile(
			"[^@\\s]+@(163\\.com|126\\.com|yeah\\.net|vip\\.163\\.com|vip\\.126\\.com|188\\.com)",
			Pattern.CASE_INSENSITIVE);

	/**
	 * One IPv4 address a find(): group 1 is the address, groups 2 to 5 its four numbers.
	 */
	public static final Pattern SERVER_IP_PATTERN = Pattern.compile(
			"((\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3}))");

	public static boolean matches(String account) {
		return account != null && ACCOUNT_PATTERN.matcher(account.trim()).matches();
	}
}
