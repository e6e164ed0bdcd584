/*
 * Shared String keys and codes for the SDK: environment entry names, preference file and key
 * names, plugin status codes, report event names, config names and one array of game names. Every
 * field except G_2 is a String literal constant, which Java inlines into the classes that read it,
 * so those readers must be recompiled when a value changes. G_2 is computed once, when this class
 * is first initialized.
 */
package com.pritatix.sdk;

public class SdkConstant {
    public static final String ENV_FILE_DIR = "FilesDir";
    public static final String ENV_EXTERNAL_DIR = "ExternalDir";
    public static final String ENV_HOTFIX_VERSION = "HotfixVersion";

    public static final String NOTCH_SCREEN_RECT = "notch_screen_rect";
    public static final String HAS_GET_NOTCH_SCREEN_INFO = "has_get_notch_screen_info";
    /**
     * A user-facing message held as a literal, not an Android string resource, so the resource
     * system does not localize it.
     */
    public static final String LT_NETWORK_ABNORMAL_MSG = "您当前网络不佳，请稍后再试";

    /**
     * Status codes are Strings, so they must be compared with equals; their numeric text implies
     * no ordering.
     */
    public static final String PLUG_STATUS_SUCCESS = "1";
    public static final String PLUG_STATUS_FAIL = "-1";
    public static final String PLUG_STATUS_UNKNOWN = "-2";

    /**
     * A second set of codes: here "0" means system error, separate from the "-1" fail code above.
     */
    public static final String PLUG_STATUS_SYSTEM_ERROR = "0";
    public static final String PLUG_STATUS_PARAMS_ERROR = "2";
    public static final String PLUG_INEXISTENCE = "10";
    public static final String PLUG_STATUS_CLOSE = "30";

    /**
     * The file and key names both end in _23, while OVERSEA_POLICY_EXIST_KEY below uses the same
     * stem with no suffix.
     */
    public static final String POLICY_EXIST_FILE = "policy_exist_file_23";
    public static final String POLICY_EXIST_KEY = "policy_exist_type_23";
    public static final String OVERSEA_FIRST_POLICY_TAGS_FILE = "oversea_first_policy_tags_file";
    public static final String OVERSEA_FIRST_POLICY_IS_DIALOG_EXIST = "oversea_first_policy_is_dialog_exist";

    public static final String LOCALIZATION_LANGUAGE_TAGS_FILE = "localization_language_tags_file";
    public static final String OVERSEA_BIRTH_YEAR_CHOOSE_FILE = "oversea_birth_year_choose_file";
    /**
     * Ends in an underscore, as OVERSEA_GOOGLE_OUTAPP_ORDER does, unlike the complete key names
     * around them.
     */
    public static final String OVERSEA_POLICY_EXIST_KEY = "policy_exist_type_";
    public static final String OVERSEA_GOOGLE_OUTAPP_ORDER = "google_outapp_order_";
    public static final String OVERSEA_GOOGLE_OUTAPP_ORDER_FLAG = "isOutAppPay";

    /**
     * The only entry that carries a file extension.
     */
    public static final String GOOGLE_INAPP_LT_ORDER_FILE_NAME = "google_inapp_orders.txt";

    public static final String LANGUAGE_VERSION_FILE_NAME = "languageConfig";
    public static final String OVERSEA_POLICY_WITHDRAW_REPORT_FAIL_KEY = "fail_report_withdraw_data";
    public static final String OVERSEA_POLICY_AGREE_REPORT_FAIL_KEY = "fail_report_data";
    public static final String ALI_SEA_NETWORK_UID_KEY = "ali_sea_network_uid";
    /**
     * Not a constant expression: SocketHelper.G2() runs during this class's static initialization.
     * The value is then fixed for the process, and an exception thrown there fails class
     * initialization with ExceptionInInitializerError.
     */
    public static final String G_2 = SocketHelper.G2();
    public static final String ACTIVATE_REPORT_KEY_ADJUST = "activate_reported_type_adjust";
    public static final String ACTIVATE_REPORT_KEY_FIREBASE = "activate_reported_type_firebase";
    public static final String ACTIVATE_REPORT_FILE_ADJUST = "activate_report_file_adjust";
    public static final String ACTIVATE_REPORT_FILE_FIREBASE = "activate_report_file_firebase";
    /**
     * Report event names, each ending in _ltsdk.
     */
    public static final String SHUSHU_SDK_REPORT_KEY_INIT = "init_ltsdk";
    public static final String SHUSHU_SDK_REPORT_KEY_LOGIN = "login_ltsdk";
    public static final String SHUSHU_SDK_REPORT_KEY_LOG = "log_ltsdk";
    public static final String SHUSHU_SDK_REPORT_KEY_RECHARGE = "recharge_ltsdk";
    public static final String SHUSHU_SDK_REPORT_SWITCH_ACCOUNT = "switch_account_ltsdk";
    public static final String SHUSHU_SDK_REPORT_KEY_VIEW = "view_ltsdk";
    public static final String SHUSHU_SDK_REPORT_KEY_CLICK = "click_ltsdk";

    //游戏账号注销
    public static final String SEA_YUENAN_TAGS_FILE="lt_sea_yuenan_tags_file";
    public static final String SEA_YUENAN_REGISTER_DATA="lt_sea_yuenan_register_data";
    public static final String SEA_YUENAN_IS_FRIST_PAGE_SHOW="lt_sea_yuenan_is_first_page_show";

    /**
     * Report point names for the account-deletion tip page and its buttons, and for the
     * personal-center delete button.
     */
    public static final String SEA_REPORT_DELETETIPS_SHOW_PAGE="DeleteTips_show_page";
    public static final String SEA_REPORT_DELETETIPS_CANCEL_BTN="DeleteTips_cancel_btn";
    public static final String SEA_REPORT_DELETETIPS_CUSTOMER_SERVICE_BTN="DeleteTips_customerService_btn";
    public static final String SEA_REPORT_DELETETIPS_SWITCH_ACCOUNT_BTN="DeleteTips_switchAccount_btn";
    public static final String SEA_REPORT_PERSONAL_CENTER_DELETE_ACCOUNT_BTN="PersonalCenter_deleteAccount_btn";

    /**
     * gzone check 配置
     */
    public static final String SEA_CONFIG_NAME_GZONE="gzoneCheck";
    public static final String SEA_CONFIG_NAME_PROTOCOL="protocolConfig";
    public static final String SEA_CONFIG_NAME_EMAIL="emailAddress";
    public static final String SEA_CONFIG_PRIORITY_CONTROL="priorityControl";
    public static final String SEA_CONFIG_PRIORITY_CONTROL_SIM="checkSim";
    public static final String SEA_CONFIG_PRIORITY_CONTROL_NO_FEEL="noFeel";

    /**
     * final fixes only the array reference; its single element can still be reassigned.
     */
    public static final String[] NEW_MAC_GAMES = {"csj"};
}
