/*
 * Holds, as public static fields, the addresses, request paths, form keys and fixed values of the
 * login, registration and incentive calls. Every field is non-final, so code can reassign any of
 * them at run time. The upper-case group at the end copies earlier fields when the class is
 * initialized. It therefore depends on being declared after them and does not follow later changes
 * to them.
 */
package com.welriria.network;

/**
 * The SDK's servers, request paths, form keys and fixed values. The game-login popup reads the
 * same values under its upper-case names.
 */
public class Constants {

    // servers
    public static boolean sslEnabled = true;
    /**
     * sslEnabled and verboseLog are plain switches; USE_LIVE_SERVER below copies sslEnabled only
     * once.
     */
    public static boolean verboseLog = true;
    public static String loginUrl = "https://secure2.member-portal.example/playpass/api/";
    /**
     * Each backup address has the same host and path as the address above it, over http instead of
     * https.
     */
    public static String backupLoginUrl = "http://secure2.member-portal.example/playpass/api/";
    public static String registerUrl = "https://secure2.member-portal.example/playpass/register/";
    public static String backupRegisterUrl = "http://secure2.member-portal.example/playpass/register/";
    public static String resendMailUrl = "https://secure2.member-portal.example/playpass/mail/";
    public static String backupResendMailUrl = "http://secure2.member-portal.example/playpass/mail/";
    public static String baseUrl = "https://event.example/activity/v2/incentive/";
    public static String backupBaseUrl = "http://event.example/activity/v2/incentive/";
    /**
     * ip2LocationUrl has only an http form and no backup.
     */
    public static String ip2LocationUrl = "http://ip2location.example/IP2Location.ashx";
    /**
     * Ends with a question mark, so query parameters are appended straight after it.
     */
    public static String refillStoreUrl = "https://secure2.member-portal.example/Refill/Default.aspx?";

    // paths
    public static String autoLoginApi = "AutoLogin.ashx";
    /**
     * The login and registration paths end in .ashx, while the incentive paths from
     * checkMissionApi on have no extension.
     */
    public static String loginApi = "Login.ashx";
    public static String fbLoginApi = "LoginFacebook.ashx";
    public static String ggLoginApi = "LoginGoogle.ashx";
    public static String checkEmailApi = "CheckEmail.ashx";
    public static String registerEmailApi = "RegisterEmail.ashx";
    public static String checkMobileApi = "CheckMobile.ashx";
    public static String registerMobileApi = "RegisterMobile.ashx";
    public static String reactivateMailApi = "ReactivateMail.ashx";
    public static String checkMissionApi = "CheckMission";
    public static String getItemcodeApi = "GetItemcode";
    public static String showHistoryApi = "ShowHistory";
    public static String checkMissionNewGameApi = "CheckMissionNewGame";
    public static String checkMobileIdApi = "CheckMobileId";
    public static String getItemcodeNewGameApi = "GetItemcodeNewGame";
    public static String checkMissionDailyApi = "CheckMissionDaily";
    public static String getItemcodeDailyApi = "GetItemcodeDaily";
    public static String listGameApi = "ListGame";

    // login, register and incentive form keys
    public static String keyMasterId = "MasterID";
    /**
     * These are the form field names sent with the calls; changing a value changes the request,
     * not just the code.
     */
    public static String keyInmd = "inmd";
    /**
     * keyAppKey holds deviceid, and DEVICE_ID_KEY below copies it.
     */
    public static String keyAppKey = "deviceid";
    public static String keyPartnerCode = "partnercode";
    public static String keyServiceId = "serviceid";
    public static String keyDate = "date";
    public static String keyApiKey = "apikey";
    public static String keyId = "id";
    public static String keyToken = "token";
    public static String keyIp = "ip";
    public static String keyUuid = "uuid";
    public static String keyUserIpAddress = "useripaddress";
    public static String keyAccessKey = "accesskey";
    public static String keyEventMasterId = "eventmasterid";
    public static String keyGameServiceId = "gameserviceid";
    public static String keyEventDate = "eventdate";
    public static String keyEventId = "eventid";
    public static String keyEventType = "eventtype";
    public static String keyEventCountryCode = "eventcountrycode";
    public static String keyOs = "os";
    public static String keyEmail = "email";
    public static String keyCountryCode = "countrycode";
    public static String keyPassword = "password";
    public static String keySignature = "signature";
    public static String keyPhone = "phone";

    // Facebook login keys
    public static String keyFbId = "fbid";
    /**
     * The Facebook keys are unprefixed apart from keyEmailField's fb_email, while every Google key
     * except keyGgId starts with gg_.
     */
    public static String keyName = "name";
    public static String keyFirstName = "first_name";
    public static String keyLastName = "last_name";
    public static String keyLink = "link";
    public static String keyBirthday = "birthday";
    public static String keyGender = "gender";
    public static String keyEmailField = "fb_email";
    public static String keyTimezone = "timezone";
    public static String keyLocale = "locale";
    public static String keyVerify = "verified";
    public static String keyIpAddress = "ipaddress";
    public static String keyGameId = "gameid";
    /**
     * keyMasterIdLower is masterid, distinct from keyMasterId's MasterID; FACEBOOK_MASTER_ID_KEY
     * copies it.
     */
    public static String keyMasterIdLower = "masterid";

    // Google login keys
    public static String keyGgId = "ggid";
    public static String ggKeyEmail = "gg_email";
    public static String ggKeyVerifiedEmail = "gg_verified_email";
    public static String ggKeyName = "gg_name";
    public static String ggKeyGivenName = "gg_given_name";
    public static String ggKeyFamilyName = "gg_family_name";
    public static String ggKeyLink = "gg_link";
    public static String ggKeyPicture = "gg_picture";
    public static String ggKeyGender = "gg_gender";
    public static String ggKeyLocale = "gg_locale";
    public static String ggKeyMobile = "gg_mobile";
    public static String ggKeyMobileCountry = "gg_mobile_country";
    public static String ggKeyMobileStatus = "gg_mobile_status";
    public static String ggKeyAccessToken = "gg_access_token";
    public static String ggKeyIpAddress = "gg_ip_address";
    public static String ggKeyLoginDate = "gg_login_date";
    public static String ggKeyGameId = "gg_game_id";
    public static String ggKeyMasterId = "gg_master_id";

    // fixed values
    public static String logTag = "WelriRia";
    public static String sdkName = "RALVITEC";
    /**
     * The version is kept as text.
     */
    public static String sdkVersion = "100";
    public static String ralvitecPackageName = "com.ralvitec.mobileapp";
    /**
     * Both package names hold the same value, yet changing one does not change the other.
     */
    public static String mobileAppPackageName = "com.ralvitec.mobileapp";
    public static String appKey = "a7beef58a4c54af7";
    /**
     * Starts with @, so it is appended directly after a local part.
     */
    public static String emailDomain = "@playpass.example";
    /**
     * Both prefixes end with a dot; for example fbPrefix + "12345" gives "FB.12345".
     */
    public static String fbPrefix = "FB.";
    public static String ggPrefix = "GG.";
    /**
     * recordSeparator is a colon, and PASSWORD_SEPARATOR below copies it.
     */
    public static String recordSeparator = ":";
    /**
     * The same text as the ralvitec_masterID field name in UserData.Profile.
     */
    public static String masterIdPrefKey = "ralvitec_masterID";
    public static String externalCallAction = "WelriRiaApp";
    public static String osAndroid = "android";
    public static int statusOne = 1;
    public static int statusTwo = 2;
    /**
     * In milliseconds: 30000 is 30 seconds.
     */
    public static long requestTimeoutMs = 30000;
    public static String INCENTIVE_PROGRAM_ID = "206";
    // Twitter consumer key and secret
    public static String signingKey = "twitter-consumer-key";
    public static String apiSecretKey = "twitter-consumer-secret";

    // the game-login popup's names
    public static boolean USE_LIVE_SERVER = sslEnabled;
    /**
     * LIVE_SERVER_URL and TEST_SERVER_URL are the https login address and its http backup.
     */
    public static String LIVE_SERVER_URL = loginUrl;
    public static String TEST_SERVER_URL = backupLoginUrl;
    public static String FACEBOOK_LOGIN_PATH = fbLoginApi;
    public static String GOOGLE_LOGIN_PATH = ggLoginApi;
    public static String LOG_TAG = logTag;
    public static String DEVICE_ID_KEY = keyAppKey;
    /**
     * SIGNATURE_KEY copies keyApiKey, not keySignature.
     */
    public static String SIGNATURE_KEY = keyApiKey;
    public static String MASTER_ID_FIELD = masterIdPrefKey;
    public static String PASSWORD_SEPARATOR = recordSeparator;
    public static String FACEBOOK_MASTER_ID_PREFIX = fbPrefix;
    public static String GOOGLE_MASTER_ID_PREFIX = ggPrefix;
    public static String FACEBOOK_ID_KEY = keyFbId;
    public static String FACEBOOK_NAME_KEY = keyName;
    public static String FACEBOOK_FIRST_NAME_KEY = keyFirstName;
    public static String FACEBOOK_LAST_NAME_KEY = keyLastName;
    public static String FACEBOOK_LINK_KEY = keyLink;
    public static String FACEBOOK_BIRTHDAY_KEY = keyBirthday;
    public static String FACEBOOK_GENDER_KEY = keyGender;
    public static String FACEBOOK_EMAIL_KEY = keyEmailField;
    public static String FACEBOOK_TIMEZONE_KEY = keyTimezone;
    public static String FACEBOOK_LOCALE_KEY = keyLocale;
    public static String FACEBOOK_VERIFIED_KEY = keyVerify;
    public static String FACEBOOK_IP_ADDRESS_KEY = keyIpAddress;
    /**
     * The service id keys copy the game id keys: gameid for Facebook, gg_game_id for Google.
     */
    public static String FACEBOOK_SERVICE_ID_KEY = keyGameId;
    public static String FACEBOOK_MASTER_ID_KEY = keyMasterIdLower;
    /**
     * The Google aliases copy the gg_ keys one for one, in the same order as their sources.
     */
    public static String GOOGLE_ID_KEY = keyGgId;
    public static String GOOGLE_EMAIL_KEY = ggKeyEmail;
    public static String GOOGLE_VERIFIED_EMAIL_KEY = ggKeyVerifiedEmail;
    public static String GOOGLE_NAME_KEY = ggKeyName;
    public static String GOOGLE_GIVEN_NAME_KEY = ggKeyGivenName;
    public static String GOOGLE_FAMILY_NAME_KEY = ggKeyFamilyName;
    public static String GOOGLE_LINK_KEY = ggKeyLink;
    public static String GOOGLE_PICTURE_KEY = ggKeyPicture;
    public static String GOOGLE_GENDER_KEY = ggKeyGender;
    public static String GOOGLE_LOCALE_KEY = ggKeyLocale;
    public static String GOOGLE_MOBILE_KEY = ggKeyMobile;
    public static String GOOGLE_MOBILE_COUNTRY_KEY = ggKeyMobileCountry;
    public static String GOOGLE_MOBILE_STATUS_KEY = ggKeyMobileStatus;
    public static String GOOGLE_ACCESS_TOKEN_KEY = ggKeyAccessToken;
    public static String GOOGLE_IP_ADDRESS_KEY = ggKeyIpAddress;
    public static String GOOGLE_LOGIN_DATE_KEY = ggKeyLoginDate;
    public static String GOOGLE_SERVICE_ID_KEY = ggKeyGameId;
    public static String GOOGLE_MASTER_ID_KEY = ggKeyMasterId;
}
