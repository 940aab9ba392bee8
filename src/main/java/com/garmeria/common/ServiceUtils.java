/*
 * Holds three public string constants, each a dotted key, and defines no methods or state.
 */
package com.garmeria.common;

public class ServiceUtils {


	//region constants
	public static final String SETTING_ESUPSERVICE_SERVICE = "setting.esupservicetest.service";
	public static final String SETTING_AUTHENTICATION_SERVICE = "setting.authenticationtest.service";
	public static final String SETTING_SECURITYWCF_SERVICE = "setting.securitywcftest.service";
	//endregion
}
