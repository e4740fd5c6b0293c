/*
 * Gathers fixed string constants, such as keys for a user name, a password, a saved-password flag
 * and a language, so that other code can share one spelling of each.
 */
package com.norsalio.HPMT30Config_APP.model;

public class ListFileNameModel {

	public static final String SELECT_ID = "select_limit_id";

	public static final String username = "username";
	public static final String password = "password";
	public static final String isSavePsw = "isSavePsw";

	public static final String Language = "Language";

	public static final String broadcast = "broadcast";

	public static final String PLIS_NAME = "hpmt";

	public static final String IS_OPEN_EXPARAR = "isopen_expararm";

}
