/*
 * Groups public string constants for login, registration, binding, payment, initialization and
 * update-check messages. Nothing here has behaviour or mutable state, and callers read the fields
 * directly. Most values equal their field names, but a few add a prefix or suffix, and several
 * fields share one value. Each field is a static final String set from a literal, so the Java
 * compiler copies the value into every class that reads it. Changing a value here only reaches
 * those classes once they are recompiled.
 */
package com.fennolor.sdk.constant;

/**
 * Every member is static, so callers read values through the class name and never need an
 * instance.
 */
public class UIStrings {

	public static final String error_check_username_file = "error_check_username_file";

	/**
	 * Unlike most fields here, the value adds a _portrait suffix to the field name. Searching the
	 * code for the value text will not find uses of the field, and searching for the field name
	 * will not find the literal.
	 */
	public static final String sdk_alert_dialog = "sdk_alert_dialog_portrait";

	public static final String account_login = "account_login";

	// 错误信息
	public static final String error_cellphone_invalied = "error_cellphone_invalied";
	/**
	 * The value carries an error_msg_ prefix that the field name lacks. It is the same string as
	 * error_msg_differ_password further down, so the two fields compare equal by value and either
	 * can be used where this key is expected.
	 */
	public static final String error_differ_password = "error_msg_differ_password";
	public static final String error_username_invalied = "error_username_invalied";
	public static final String error_get_wxpayapp_info = "error_get_wxpayapp_info";
	//初始化
	public static final String error_cannot_get_signautre = "error_cannot_get_signautre";


	// 错误信息
	public static final String status_error = "status_error";
	public static final String parameter_error = "parameter_error";
	public static final String error_guest_bind_email_used = "error_guest_bind_email_used";
	public static final String error_captcha = "error_captcha";
	public static final String error_pay_server = "error_pay_server";
	public static final String error_pay_nouser = "error_pay_nouser";
	public static final String error_bind_nouser ="error_bind_nouser";

	/**
	 * From here to error_input_password, every field except error_input_character_invalid maps to
	 * a value with an error_msg_ prefix that its name drops. error_illegal_password and
	 * error_length_password share their values with error_msg_illegal_password and
	 * error_msg_length_password below. Renaming one value without its twin splits a key that is
	 * currently shared.
	 */
	public static final String error_illegal_username = "error_msg_illegal_username";
	public static final String error_input_character_invalid = "error_input_character_invalid";
	public static final String error_length_username = "error_msg_length_username";
	public static final String error_illegal_password = "error_msg_illegal_password";
	public static final String error_length_password = "error_msg_length_password";
	public static final String error_input_username = "error_msg_input_username";
	public static final String error_input_password = "error_msg_input_password";

	public static final String error_retrieve_pwd_input_invalid = "error_retrieve_pwd_input_invalid";

	public static final String error_ssl_certificate = "error_ssl_certificate";

	public static final String info_pay_pending = "info_pay_pending";
	public static final String info_pay_waiting = "info_pay_waiting";
	public static final String info_register_success = "info_register_success";
	public static final String info_register_username_error = "info_register_username_error";
	public static final String info_save_account_outofdate = "info_save_account_outofdate";
	public static final String info_please_relogin = "info_please_relogin";


	// 错误信息
	public static final String error_msg_captcha_code = "error_msg_captcha_code";
	public static final String error_msg_login_error = "error_msg_login_error";
	public static final String error_msg_login_cancel = "error_msg_login_cancel";
	public static final String error_msg_username_have_chinese = "error_msg_username_have_chinese";
	public static final String error_msg_username_null = "error_msg_username_null";
	public static final String error_msg_password_null = "error_msg_password_null";
	public static final String error_msg_password_have_chinese = "error_msg_password_have_chinese";
	public static final String error_msg_password_have_space = "error_msg_password_have_space";
	public static final String error_msg_password_length = "error_msg_password_length";
	public static final String error_msg_error_username = "error_msg_error_username";
	public static final String error_msg_differ_password = "error_msg_differ_password";
	public static final String error_msg_illegal_password = "error_msg_illegal_password";
	public static final String error_msg_length_password = "error_msg_length_password";
	/**
	 * The value adds error_msg_ to the field name, the same pattern used by
	 * error_cannot_change_password further down.
	 */
	public static final String error_cannot_bind = "error_msg_cannot_bind";

	public static final String error_need_agree_service = "error_need_agree_service";

	public static final String info_loading_wait = "info_loading_wait";
	public static final String info_guest_account = "info_guest_account";
	public static final String info_bind_guest_account = "info_bind_guest_account";
	public static final String info_msg_install_weixin_first = "info_msg_install_weixin_first";
	public static final String info_msg_binding = "info_msg_binding";
	public static final String info_msg_loading = "info_msg_loading";
	public static final String info_msg_has_no_network = "info_msg_has_no_network";
	public static final String info_msg_network_timeout = "info_msg_network_timeout";
	public static final String info_msg_network_exception = "info_msg_network_exception";
	public static final String info_msg_registering = "info_msg_registering";
	public static final String info_msg_change_password = "info_msg_change_password";
	public static final String info_msg_paying = "info_msg_paying";
	public static final String info_msg_check_register = "info_msg_check_register";
	public static final String info_msg_token_outofdate = "info_msg_token_outofdate";
	public static final String info_msg_getsignature = "info_msg_getsignature";
	public static final String info_msg_signing_in = "info_msg_signing_in";

	public static final String info_msg_resetpassword = "info_msg_resetpassword";
	public static final String info_msg_check_captcha = "info_msg_check_captcha";
	public static final String info_msg_change_succeed = "info_msg_change_succeed";
	public static final String info_msg_get_captcha = "info_msg_get_captcha";
	public static final String get_verification_code = "get_verification_code";
	public static final String get_verification_code_success = "get_verification_code_success";

	public static final String info_check_update = "info_check_update";
	public static final String info_get_httpdns_ip = "info_get_httpdns_ip";
	public static final String info_unionpay_unknow_error = "info_unionpay_unknow_error";

	// bing_update
	public static final String bind_account_already_existed = "bind_account_already_existed";
	/**
	 * This is a separate key from bind_account_already_existed above. The two values differ, so
	 * they are not aliases, and a change to one leaves the other untouched.
	 */
	public static final String bind_account_already_ex = "bind_account_already_ex";
	public static final String info_curuser_onlyphone = "info_curuser_onlyphone";

	public static final String bind_success = "bind_success";
	public static final String bind_phone = "bind_phone";
	public static final String bind_phone_success = "bind_phone_success";
	public static final String unbind_phone = "unbind_phone";
	public static final String unbind_phone_success = "unbind_phone_success";
	public static final String error_phonenum = "error_phonenum";
	public static final String input_verification_code = "input_verification_code";
	public static final String time_after_resend = "time_after_resend";
	/**
	 * Another field whose value prepends error_msg_ to its name, so the literal and the identifier
	 * differ when searched for.
	 */
	public static final String error_cannot_change_password = "error_msg_cannot_change_password";
	public static final String plugin_tip_delete_left = "plugin_tip_delete_left";
	public static final String plugin_tip_delete_right = "plugin_tip_delete_right";
	public static final String unbind_last_account_error = "unbind_last_account_error";


	//注册协议的提示语
	public static final String plugin_login_agreement_tip = "plugin_login_agreement_tip";


	public static final String info_user_bind = "info_user_bind";
	public static final String info_user_unbind = "info_user_unbind";

	public static final String error_need_login_first = "error_need_login_first";
	public static final String info_get_pay_orderinfo="info_get_pay_orderinfo";

	public static final String plugin_new_fennolor_login_szn ="plugin_new_fennolor_login_szn";
	public static final String plugin_new_szn_bind ="plugin_new_szn_bind";
	/**
	 * This is the only value in the class that contains a capital letter, and it matches the field
	 * name exactly. Java string equality is case-sensitive, so the capital A must stay as written
	 * for comparisons by value to match.
	 */
	public static final String plugin_Archosaur_szn="plugin_Archosaur_szn";

	public static final String plugin_new_retrieve_password_description_szn = "plugin_new_retrieve_password_description_szn";

	//游戏初始化Strings
	public static final String init_sdk_success = "init_sdk_success";

	public static final String init_sdk_error = "init_sdk_error";

	public static final String start_sdk_success = "start_sdk_success";

	public static final String start_sdk_welcome_login = "start_sdk_welcome_login";

	public static final String plugin_update_guest = "plugin_update_guest";
	public static final String plugin_switch_login = "plugin_switch_login";
	public static final String plugin_bind_username = "plugin_bind_username";
	public static final String plugin_unbind_username = "plugin_unbind_username";//第三方解绑
	public static final String plugin_bind_connected = "plugin_bind_connected";//连接成功
	public static final String plugin_bind_disconnected = "plugin_bind_disconnected";//连接断开
	public static final String plugin_tip_msg = "plugin_tip_msg";
	public static final String plugin_tip_sure = "plugin_tip_sure";
	public static final String plugin_tip_cancel = "plugin_tip_cancel";
	public static final String plugin_register_verify =  "plugin_register_verify";
	//强制更新版本
	public static final String googleplay_version_too_low = "googleplay_version_too_low";
	/**
	 * This key is distinct from info_check_update above. Each holds its own value, so they can be
	 * changed independently.
	 */
	public static final String info_check_update_tip = "info_check_update_tip";


	/**
	 * These four keys differ only in the account kind named at the front of each. Nothing in this
	 * class chooses among them.
	 */
	public static final String no_user_desc = "no_user_desc";
	public static final String phone_user_desc = "phone_user_desc";
	public static final String common_user_desc = "common_user_desc";
	public static final String guest_user_desc = "guest_user_desc";

	public static final String guest_login_desc="guest_login_desc";

	public static final String guest_login_secure_msg="guest_login_secure_msg";
	public static final String plugin_user_agreement_txt_szn =  "plugin_user_agreement_txt_szn";

	/**     服务器反馈信息     */
	//谷歌已拥有、商品不存在、凭证不可用和开发者错误
	public static final String googlepay_already_owned = "googlepay_already_owned";
	public static final String googlepay_item_unavailable = "googlepay_item_unavailable";
	public static final String googlepay_billing_unavailable = "googlepay_billing_unavailable";
	public static final String googlepay_developer_error = "googlepay_developer_error";
	public static final String googlepay_not_owned = "googlepay_not_owned";
	public static final String googlepay_google_account_no_exist = "googlepay_google_account_no_exist";
	public static final String googlepay_service_unavailable = "googlepay_service_unavailable";
	public static final String error_get_alipay_orderinfo = "error_get_alipay_orderinfo";

	public static final String error_get_wxpay_orderinfo = "error_get_wxpay_orderinfo";
	public static final String error_nothave_paytype = "error_nothave_paytype";
	/**
	 * The value adds an error_msg_ prefix that the field name does not carry.
	 */
	public static final String error_encode_data = "error_msg_encode_data";

	/**
	 * This key and password_invalid below hold different values, so they are separate keys, not
	 * spellings of one.
	 */
	public static final String new_password_invalid = "new_password_invalid";
	public static final String password_invalid="password_invalid";

}
