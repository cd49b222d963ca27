/*
 * Holds string constants used as keys: snake_case field names, cache keys under a dotted login
 * prefix, and three upper-case hyphenated names. Every field is a public static final String set
 * from a literal, so it is a compile-time constant that the compiler copies into each class using
 * it. A changed value only reaches callers after they are recompiled. Some values repeat and some
 * differ only by letter case, so lookups must use the exact string.
 */
package com.dratavo.sdk.common;

public class StringSet {
    /**
     * Outside the CACHE_ and X_ constants, each field name equals its value, except product_id and
     * account_id, whose value is id.
     */
    public final static String result_code = "result_code";
    public final static String data = "data";
    public final static String password = "password";
    public final static String new_password = "new_password";
    public final static String email = "email";
    public final static String name = "name";
    public final static String surname = "surname";
    public final static String gender = "gender";
    public final static String birth = "birth";
    public final static String age = "age";
    public final static String phone = "phone";
    public final static String address = "address";
    public final static String language = "language";
    public final static String user_id = "user_id";
    public final static String store_id = "store_id";
    /**
     * Company_id, Store_id, Branch_id and Rank_id differ from company_id, store_id, branch_id and
     * rank_id only in capitals; string keys compare case-sensitively, so each pair names two
     * different keys.
     */
    public final static String Company_id = "Company_id";
    public final static String Rank_id = "Rank_id";
    public final static String Store_id = "Store_id";
    public final static String Branch_id = "Branch_id";
    public final static String rest = "rest";
    public final static String license = "license";
    /**
     * Writing static final or final static makes no difference; both give the same constant.
     */
    public static final String register_date = "register_date";
    public static final String status = "status";
    public static final String state = "state";
    public final static String branch_id = "branch_id";
    public final static String company_id = "company_id";
    public final static String license_version_id = "license_version_id";
    public final static String os = "os";
    public final static String application = "application";
    public static final String application_id = "application_id";
    public final static String apk = "apk";
    public final static String body = "body";
    public final static String error = "error";
    public static final String per = "per";
    public static final String page = "page";

    /**
     * Holds id, not product_id, the same string as id and account_id, so all three reach the same
     * entry of any map they are used on.
     */
    public static final String product_id = "id";
    public static final String user_type = "user_type";
    /**
     * Consultant-side cache keys, all under the com.dratavo.sdk.login. prefix. If a value changes,
     * anything stored under the old key is no longer found.
     */
    public final static String CACHE_BM_TOKEN = "com.dratavo.sdk.login.token";
    public final static String CACHE_BM_REFRESH_TOKEN = "com.dratavo.sdk.login.refresh_token";
    public final static String CACHE_BM_ACCOUNT_ID = "com.dratavo.sdk.login.account_id";
    public final static String CACHE_BM_PASSWORD = "com.dratavo.sdk.login.password";
    public final static String CACHE_BM_NAME = "com.dratavo.sdk.login.name";
    public final static String CACHE_BM_EMAIL = "com.dratavo.sdk.login.email";
    public final static String CACHE_BM_PHONE= "com.dratavo.sdk.login.phone";
    public final static String CACHE_BM_LANGUAGE = "com.dratavo.sdk.login.language";
    public final static String CACHE_BM_ADDRESS = "com.dratavo.sdk.login.address";
    public final static String CACHE_BM_SOCIAL = "com.dratavo.sdk.login.social";
    public final static String CACHE_BM_PUSH_TOKEN = "com.dratavo.sdk.login.push_token";
    public final static String CACHE_BM_OS = "com.dratavo.sdk.login.os";
    public final static String CACHE_BM_NOTE = "com.dratavo.sdk.login.note";
    /**
     * These four ID keys end in consultant_..._id rather than in the field name; for example
     * CACHE_BM_SHOP_ID ends in consultant_shop_id, not shop_id.
     */
    public final static String CACHE_BM_COMPANY_ID = "com.dratavo.sdk.login.consultant_company_id";
    public final static String CACHE_BM_SHOP_ID = "com.dratavo.sdk.login.consultant_shop_id";
    public final static String CACHE_BM_BRANCH_ID = "com.dratavo.sdk.login.consultant_branch_id";
    public final static String CACHE_BM_POSITION_ID = "com.dratavo.sdk.login.consultant_position_id";
    public final static String CACHE_MAC_ADDRESS = "com.dratavo.sdk.login.mac_address";
    public final static String CACHE_OPTIC_NUMBER = "com.dratavo.sdk.login.optic_number";
    public final static String CACHE_LICENSE_PERIOD = "com.dratavo.sdk.login.license_period";
    public final static String CACHE_LICENSE_ID = "com.dratavo.sdk.login.license_id";
    /**
     * The field name reads USE_FIRST_DATE while the value ends in first_use_date, the same suffix
     * as the first_use_date key.
     */
    public final static String CACHE_USE_FIRST_DATE = "com.dratavo.sdk.login.first_use_date";

    public final static String current_page = "current_page";
    public final static String current_page_size = "current_page_size";
    public final static String total_pages = "total_pages";
    public final static String total_size = "total_size";
    public final static String product_list = "product_list";
    public final static String notes = "notes";


    public final static String product = "product";
    public final static String use_date = "use_date";
    public final static String use_time = "use_time";
    /**
     * Equal string literals are interned, so id, product_id and account_id even refer to one
     * String object.
     */
    public final static String id = "id";
    public final static String customer_name = "customer_name";


    public final static String customer_list = "customer_list";

    public final static String customer_id = "customer_id";
    public final static String memo = "memo";
    public final static String device = "device";
    public final static String products = "products";

    public final static String app_id = "app_id";
    public final static String token = "token";

    public final static String consultant_id ="consultant_id" ;
    public final static String optic_number = "optic_number";
    public final static String skin_color_group_id = "skin_color_group_id" ;

    public final static String account_id = "id";
    public final static String social = "social";
    public final static String loginserver_id = "loginserver_id";
    public final static String program_code_id = "program_code_id";
    public final static String social_id = "social_id";
    public final static String country = "country";
    public final static String city = "city";
    public final static String zip_code = "zip_code";
    public final static String consultant_company = "consultant_company";
    public final static String company_ids = "company_ids";
    public final static String branch_ids = "branch_ids";
    public final static String shop_ids = "shop_ids";
    public final static String position_ids = "position_ids";
    public final static String birthdate = "birthdate";
    public final static String push_token = "push_token";

    public final static String access_token = "access_token";
    public final static String refresh_token = "refresh_token";
    public final static String apk_url_mng = "apk_url_mng";
    public final static String apk_url_mng_id = "apk_url_mng_id";
    public final static String app_use_yn = "app_use_yn";
    public final static String callback_url = "callback_url";
    public final static String counselor_id = "counselor_id";
    public final static String ethnicity_id = "ethnicity_id";
    public final static String first_use_date = "first_use_date";
    public final static String lat = "lat";
    public final static String lng = "lng";
    public final static String license_period = "license_period";
    public final static String mac_address = "mac_address";
    public final static String note = "note";
    public final static String phone_country_code = "phone_country_code";
    public final static String rank_id = "rank_id";

    /**
     * The only constants written in capitals with hyphens; the three share one prefix and differ
     * only in the last part: CONSULTANT-TOKEN, LOCALE or TOKEN.
     */
    public static final String X_DRATAVO_CONSULTANT_TOKEN = "X-DRATAVO-CONSULTANT-TOKEN";
    public static final String X_DRATAVO_LOCALE = "X-DRATAVO-LOCALE";
    public static final String X_DRATAVO_TOKEN = "X-DRATAVO-TOKEN";


    /**
     * For country, company, shop, branch, position and store there is both a consultant_ name and
     * a consultant_..._id name; consultant_company sits further up.
     */
    public final static String consultant_country = "consultant_country";
    public static final String consultant_shop = "consultant_shop";
    public final static String consultant_branch = "consultant_branch";
    public final static String consultant_position = "consultant_position";

    public static final String consultant_country_id = "consultant_country_id";
    /**
     * These _id values equal the last segment of CACHE_BM_COMPANY_ID, CACHE_BM_SHOP_ID,
     * CACHE_BM_BRANCH_ID and CACHE_BM_POSITION_ID, but the full strings differ, so a plain key
     * never finds the cached entry.
     */
    public static final String consultant_company_id = "consultant_company_id";
    public static final String consultant_shop_id = "consultant_shop_id";
    public static final String consultant_branch_id = "consultant_branch_id";
    public static final String consultant_position_id = "consultant_position_id";
    public static final String consultant_store = "consultant_store";
    public static final String consultant_store_id = "consultant_store_id";

    /**
     * User cache keys add a user segment after the login prefix, so CACHE_USER_TOKEN and
     * CACHE_BM_TOKEN never collide even though both end in token.
     */
    public final static String CACHE_USER_TOKEN = "com.dratavo.sdk.login.user.token";
    public final static String CACHE_USER_REFRESH_TOKEN = "com.dratavo.sdk.login.user.refresh_token";
    /**
     * SKIN_COLOR_GROUP_ID, SURNAME, COUNTRY, ETHNICITY_ID, GENDER and BIRTH exist only as user
     * keys; no CACHE_BM_ key matches them.
     */
    public final static String CACHE_USER_SKIN_COLOR_GROUP_ID = "com.dratavo.sdk.login.user.skin_color_group_id";
    public final static String CACHE_USER_ACCOUNT_ID = "com.dratavo.sdk.login.user.account_id";
    public final static String CACHE_USER_PASSWORD = "com.dratavo.sdk.login.user.password";
    public final static String CACHE_USER_NAME = "com.dratavo.sdk.login.user.name";
    public final static String CACHE_USER_SURNAME = "com.dratavo.sdk.login.user.surname";
    public final static String CACHE_USER_COUNTRY = "com.dratavo.sdk.login.user.country";
    public final static String CACHE_USER_LANGUAGE= "com.dratavo.sdk.login.user.language";
    public final static String CACHE_USER_ADDRESS = "com.dratavo.sdk.login.user.address";
    public final static String CACHE_USER_ETHNICITY_ID = "com.dratavo.sdk.login.user.ethnicity_id";
    public final static String CACHE_USER_GENDER = "com.dratavo.sdk.login.user.gender";
    public final static String CACHE_USER_PHONE = "com.dratavo.sdk.login.user.phone";
    public final static String CACHE_USER_EMAIL = "com.dratavo.sdk.login.user.email";
    public final static String CACHE_USER_BIRTH = "com.dratavo.sdk.login.user.birth";
    public final static String CACHE_USER_NOTE = "com.dratavo.sdk.login.user.note";
    public final static String CACHE_USER_OS = "com.dratavo.sdk.login.user.os";
    public final static String CACHE_USER_PUSH_TOKEN = "com.dratavo.sdk.login.user.push_token";
    public final static String CACHE_USER_SOCIAL = "com.dratavo.sdk.login.user.social";
    /**
     * CACHE_APP_USE_YN and CACHE_APP_ID sit among the user keys but lack the user segment, so they
     * share the bare login prefix with the consultant keys.
     */
    public final static String CACHE_APP_USE_YN = "com.dratavo.sdk.login.app_use_yn";
    /**
     * The value ends in apk_url_mng_id, matching the apk_url_mng_id key rather than app_id.
     */
    public final static String CACHE_APP_ID = "com.dratavo.sdk.login.apk_url_mng_id";
}
