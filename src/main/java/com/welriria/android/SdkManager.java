/*
 * Central singleton that connects several services: Firebase authentication and realtime database,
 * Facebook and Google sign-in, OneSignal pushes, and a signed HTTP backend. Together these serve
 * login, incentive items, friends and chat. init must run first, because it assigns
 * rootDatabaseRef, userSession and the cached Firebase user that later calls depend on. Backend
 * calls put their fields, in order, into a LinkedHashMap, join and sign them through WelriRia,
 * post them, and turn the JSON reply into one callback. Friend and chat data live under
 * users/<uid>/friends and message/<chatId>. Both sides are written with multi-path updateChildren,
 * and listener fields let the stop methods detach what the listen methods attach.
 */
package com.welriria.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.onesignal.OneSignal;
import com.welriria.friend.FriendRepository;
import com.welriria.model.BlockedUser;
import com.welriria.model.ChatMessage;
import com.welriria.model.UserData;
import com.welriria.model.UserInfo;
import com.welriria.network.Constants;
import com.welriria.network.HttpRequest;
import com.welriria.network.WelriRia;
import com.welriria.network.WelriRia.CodeCallback;
import com.welriria.network.WelriRia.CompleteCallback;
import com.welriria.network.WelriRia.CountCallback;
import com.welriria.network.WelriRia.DetailCallback;
import com.welriria.network.WelriRia.ErrorCodeCallback;
import com.welriria.network.WelriRia.FlagCallback;
import com.welriria.network.WelriRia.IntResultCallback;
import com.welriria.network.WelriRia.ItemCallback;
import com.welriria.network.WelriRia.ItemListCallback;
import com.welriria.network.WelriRia.ListCallback;
import com.welriria.network.WelriRia.LoadCallback;
import com.welriria.network.WelriRia.MessageCallback;
import com.welriria.network.WelriRia.ObjectCallback;
import com.welriria.network.WelriRia.OrderCallback;
import com.welriria.network.WelriRia.OrderListCallback;
import com.welriria.network.WelriRia.PairCallback;
import com.welriria.network.WelriRia.RefreshCallback;
import com.welriria.network.WelriRia.SingleOrderCallback;
import com.welriria.network.WelriRia.TextCallback;
import com.welriria.network.WelriRia.VoidCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {

    /**
     * Names of intent extras and preference keys shared with other classes. They are static but
     * not final, so startSignInActivity, which reads gamePackageNameKey through the instance, sees
     * whatever value was last assigned.
     */
    public static String gamePartnerCodeKey = "GamePartnerCode";
    public static String serviceIdKey = "serviceID";
    public static String deviceIdKey = "deviceID";
    public static String gameRequestLoginKey = "isGameRequestLogin";
    public static String gamePackageNameKey = "GamePackageName";
    public static String guestIdEnableKey = "isGuestIDEnable";
    /**
     * Shared Firebase auth handle. init sets it, and signInAnonymously sets it again when it is
     * still null; other methods call FirebaseAuth.getInstance() directly.
     */
    public static FirebaseAuth firebaseAuth;

    /**
     * Root of the realtime database, from which every path such as users/<uid>/friends is built.
     * It is assigned only in init, so every database method here needs init to have run first.
     */
    DatabaseReference rootDatabaseRef;
    /**
     * The current user's users/<uid>/friends node that friendsChildListener is attached to.
     * listenFriendList sets it, or acceptFriendRequest when it is still null, and
     * stopListeningFriends reads it to detach.
     */
    DatabaseReference friendsRef;
    /**
     * The current user's friends node watched by listenFriendRequests, kept next to
     * friendsRequestListener.
     */
    DatabaseReference friendsEventRef;
    /**
     * The message/<chatId> node of the chat being watched. listenChatMessages sets it and
     * stopListeningChat uses it.
     */
    DatabaseReference chatMessagesRef;
    /**
     * The typing/<chatId>/<friendUid> flag watched by listenTypingStatus.
     */
    DatabaseReference typingRef;

    /**
     * Cached signed-in Firebase user, refreshed whenever fetchCurrentUser runs.
     * searchFriendByPlayId and listenChatMessages read it directly without refreshing, so they
     * need init or an earlier fetch while someone is signed in.
     */
    FirebaseUser currentUser;

    /**
     * Preferences created in init from the init context. autoLogin logging, guestLogin,
     * getLoginType, getMasterId and checkEmailVerification use this one; the other methods open
     * their own PlayPassPreferences from the context they receive.
     */
    PlayPassPreferences userSession;

    /**
     * Uid of the friend target, carried from searchFriendByPlayId to sendFriendRequest. It is set
     * on a match, reset to an empty string when nothing matches, and overwritten by a non-empty
     * argument to sendFriendRequest; empty means there is no target.
     */
    private String selectedFriendUid = "";
    /**
     * Accepted, unblocked friends kept by the listenFriendList child listener, sorted newest
     * chatUpdate first. The same list object goes to the callback on every change, so receivers
     * also see later changes made to it.
     */
    private ArrayList<UserInfo> friendList = new ArrayList<>();
    /**
     * Filled by loadBlockedFriends. Each call clears it first, then it grows as each blocked
     * user's profile arrives.
     */
    private ArrayList<UserInfo> blockedUserList = new ArrayList<>();
    /**
     * Listener objects are kept in fields so the matching stop method can remove exactly the
     * instance that was added. A new listen call replaces the stored reference.
     */
    private ChildEventListener friendsChildListener;
    private ChildEventListener friendsRequestListener;
    private ChildEventListener chatMessageListener;
    private ValueEventListener typingListener;

    private boolean isFirstFriendLoad = true;


    /**
     * Created lazily in getInstance; the constructor is private, so this is the only instance.
     */
    private static SdkManager instance;
    /**
     * Chooses the route for the IP and incentive calls. When true, requests go to
     * Constants.baseUrl through the shared WelriRia client; when false, they go to
     * Constants.backupBaseUrl through a new HttpRequest(false). The value is read once from
     * Constants.verboseLog when the class loads.
     */
    private static boolean isProductionServer = Constants.verboseLog;

    private SdkManager() {
    }

    /**
     * Returns the single instance, creating it on the first call. It holds no service state until
     * init is called on it.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /**
     * Prepares every service the other methods rely on, so it must be called before any of them.
     */
    public void init(Context context) {
        // Stores the context in AppContextHolder for code that has no context of its own.
        AppContextHolder.getInstance().setContext(context);

        // FirebaseApp must be initialised before the FirebaseDatabase and FirebaseAuth instances
        // are requested below.
        FirebaseApp.initializeApp(context);

        // Disk persistence must be switched on before the database instance is used for anything
        // else, so this comes straight after initialisation and before getReference.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        firebaseAuth = FirebaseAuth.getInstance();

        rootDatabaseRef = FirebaseDatabase.getInstance().getReference();

        // Caches the user already signed in from an earlier session, or null if there is none.
        currentUser = fetchCurrentUser();

        // The Facebook SDK must be initialised before signOut uses LoginManager and
        // sendLoginResultToGame reads AccessToken.
        FacebookSdk.sdkInitialize(context);

        userSession = new PlayPassPreferences(context);
    }

    /**
     * Login entry point. If a game mobile id is stored, it re-checks that session with autoLogin;
     * otherwise it opens the sign-in screen. autoLogin receives the Android id as its appKey
     * argument, while the sign-in path forwards the caller's appKey.
     */
    public void loginWithPartnerCode(Context context, String partnerCode, String serviceId, String appKey, PairCallback callback) {
        String uuid = WelriRia.getInstance().getAndroidId(context);
        // isLoggedIn only checks that a game mobile id is stored locally; autoLogin then lets the
        // server decide whether that session is still valid.
        if (!isLoggedIn(context)) {
            startSignInActivity(context, partnerCode, serviceId, appKey, callback);
        } else {
            // auto login
            autoLogin(context, partnerCode, serviceId, uuid, callback);
        }
    }

    /**
     * Opens SignInActivity as a new task. The activity reports back through the result handler
     * stored in WelriRia, not through a return value.
     */
    public void startSignInActivity(Context context, String partnerCode, String serviceId, String appKey, PairCallback callback) {
        // The callback is registered before the activity starts, so the handler is already in
        // place whenever the activity finishes.
        WelriRia.getInstance().setResultHandler(callback);

        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as the application
        // context, start this screen.
        Intent intent = new Intent(context, SignInActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("partnerCode", partnerCode);
        intent.putExtra("serviceID", serviceId);
        intent.putExtra(SdkManager.getInstance().gamePackageNameKey, appKey);
        intent.putExtra("uid", WelriRia.getInstance().getAndroidId(context));

        context.startActivity(intent);
    }

    /**
     * Re-checks a stored session with the server. A saved profile supplies its master id; a bare
     * game mobile id (a guest session) sends an empty master id; with neither, failure is reported
     * at once without a request. A server rejection or a network error calls signOut, so stale
     * local data is dropped.
     */
    private void autoLogin(final Context context, String partnerCode, String serviceId, String appKey, final PairCallback callback) {
        final PlayPassPreferences prefs = new PlayPassPreferences(context);

        final UserData userData = prefs.getUserProfile();
        // Profile branch: both the stored profile's master id and the stored game mobile id go to
        // the server.
        if (userData != null) {
            Log.d(Constants.logTag, "I'm Auto login method by : " + userSession.getUserLogin());

            // LinkedHashMap keeps insertion order, so the joined string used for the access key
            // follows the order of these puts. Reordering them or inserting a field before the
            // date changes what gets signed.
            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
            linkedHashMap.put(Constants.keyMasterId, userData.getProfile().getRalvitec_masterID());
            linkedHashMap.put(Constants.keyInmd, prefs.getGameMobileId());
            linkedHashMap.put(Constants.keyAppKey, appKey);
            linkedHashMap.put(Constants.keyPartnerCode, partnerCode);
            linkedHashMap.put(Constants.keyServiceId, serviceId);
            linkedHashMap.put(Constants.keyDate, WelriRia.getInstance().getFormattedDate());
            // Joins every value put so far. The api key is added only afterwards, so it is not
            // part of its own input.
            String apiKey = WelriRia.getInstance().joinValuesWithKey(linkedHashMap);
            linkedHashMap.put(Constants.keyApiKey, WelriRia.getInstance().createAccessKey(apiKey));

            List<org.apache.http.NameValuePair> requestParams = WelriRia.getInstance().toNameValuePairs(linkedHashMap);

            // Constants.sslEnabled picks the primary login host or the backup host; the auto login
            // path is the same on both.
            String autoLoginUrl = (Constants.sslEnabled) ? Constants.loginUrl + Constants.autoLoginApi :  Constants.backupLoginUrl + Constants.autoLoginApi;

            // The reply arrives asynchronously, and exactly one branch below answers the caller's
            // PairCallback.
            WelriRia.getInstance().getClient().execute(autoLoginUrl, requestParams, new HttpRequest.Callback() {

                @Override
                public void onSuccess(com.google.gson.JsonObject result) {
                    Log.d(Constants.logTag, "Auto Login with : " + result.toString());

                    try {

                        // error_code 0 means the session is accepted, and the server's inmd value
                        // is returned as the mobile id. A missing error_code or inmd throws and is
                        // handled by the catch below.
                        int errorCode = result.get("error_code").getAsInt();
                        if (errorCode == 0) {
                            final String inmd = result.get("inmd").getAsString();
                            callback.onPair(inmd, "Login Successful");

                        } else {
                            // Any non-zero code forces a full sign out. Both outcomes of that sign
                            // out end in onFailure for the original caller, each with its own
                            // message.
                            SdkManager.getInstance().signOut(context, new RefreshCallback() {
                                @Override
                                public void onRefresh() {
                                    Toast.makeText(context, "Force Logout", Toast.LENGTH_SHORT).show();
                                    callback.onFailure("Auto Login failure - Force Logout");
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    super.onFailure(errorMessage);
                                    callback.onFailure("Auto Login failure - Logout - Failure : " + errorMessage);
                                }
                            });

                        }

                    } catch (Exception ex) {
                        // A malformed reply is reported as a failure without signing out.
                        ex.printStackTrace();
                        callback.onFailure("Auto Login failure - Logout - Failure : " + ex.getMessage());
                    }

                }


                // A transport error is treated like a rejection: it also forces a sign out before
                // failing.
                @Override
                public void onError(String errorMessage) {
                    Log.d(Constants.logTag, "Auto Login (onFailure) with : " + errorMessage);
                    super.onError(errorMessage);
                    SdkManager.getInstance().signOut(context, new RefreshCallback() {
                        @Override
                        public void onRefresh() {
                            Toast.makeText(context, "Force Logout", Toast.LENGTH_SHORT).show();
                            callback.onFailure("Auto Login failure - Force Logout");
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            super.onFailure(errorMessage);
                            callback.onFailure("Auto Login failure - Logout - Failure : " + errorMessage);
                        }
                    });


                }
            });


        } else if (userData == null && prefs.getGameMobileId() != null) {
            // Guest branch: there is no profile, only the game mobile id left by guestLogin.
            // userData is already known to be null here, so only the mobile id check decides this
            // branch.
            Log.d(Constants.logTag, "I'm Auto login method by : " + userSession.getUserLogin());

            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
            // An empty master id keeps the field present in the signed map, so the field layout
            // matches the profile branch.
            linkedHashMap.put(Constants.keyMasterId, "");
            linkedHashMap.put(Constants.keyInmd, prefs.getGameMobileId());
            linkedHashMap.put(Constants.keyAppKey, appKey);
            linkedHashMap.put(Constants.keyPartnerCode, partnerCode);
            linkedHashMap.put(Constants.keyServiceId, serviceId);
            linkedHashMap.put(Constants.keyDate, WelriRia.getInstance().getFormattedDate());
            String apiKey = WelriRia.getInstance().joinValuesWithKey(linkedHashMap);
            linkedHashMap.put(Constants.keyApiKey, WelriRia.getInstance().createAccessKey(apiKey));

            List<org.apache.http.NameValuePair> requestParams = WelriRia.getInstance().toNameValuePairs(linkedHashMap);

            String autoLoginUrl = (Constants.sslEnabled) ? Constants.loginUrl + Constants.autoLoginApi : Constants.backupLoginUrl + Constants.autoLoginApi;

            WelriRia.getInstance().getClient().execute(autoLoginUrl, requestParams, new HttpRequest.Callback() {

                @Override
                public void onSuccess(com.google.gson.JsonObject result) {
                    Log.d(Constants.logTag, "Auto Login with : " + result.toString());

                    try {

                        int errorCode = result.get("error_code").getAsInt();
                        if (errorCode == 0) {
                            final String inmd = result.get("inmd").getAsString();
                            callback.onPair(inmd, "Login Successful");

                        } else {
                            SdkManager.getInstance().signOut(context, new RefreshCallback() {
                                @Override
                                public void onRefresh() {
                                    Toast.makeText(context, "Force Logout", Toast.LENGTH_SHORT).show();
                                    callback.onFailure("Auto Login failure - Force Logout");
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    super.onFailure(errorMessage);
                                    callback.onFailure("Auto Login failure - Logout - Failure : " + errorMessage);
                                }
                            });

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onFailure("Auto Login failure - Logout - Failure : " + ex.getMessage());
                    }

                }


                @Override
                public void onError(String errorMessage) {
                    Log.d(Constants.logTag, "Auto Login (onFailure) with : " + errorMessage);
                    super.onError(errorMessage);
                    SdkManager.getInstance().signOut(context, new RefreshCallback() {
                        @Override
                        public void onRefresh() {
                            Toast.makeText(context, "Force Logout", Toast.LENGTH_SHORT).show();
                            callback.onFailure("Auto Login failure - Force Logout");
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            super.onFailure(errorMessage);
                            callback.onFailure("Auto Login failure - Logout - Failure : " + errorMessage);
                        }
                    });
                }
            });

        } else {
            // Reached when neither a profile nor a mobile id is stored. loginFromGame can get here
            // because it calls autoLogin without checking isLoggedIn first.
            callback.onFailure("Not logged in");
        }
    }

    /**
     * Registers a guest session with the server after signInAnonymously succeeds; empty id and
     * token fields mark the request as a guest request. On success, the returned inmd becomes the
     * stored game mobile id and the login type becomes GUEST. That makes isLoggedIn true and sends
     * the next loginWithPartnerCode to autoLogin.
     */
    private void guestLogin(Context context, final String partnerCode, String serviceId, final String appKey, final PairCallback callback) {
        Log.d(Constants.logTag, "I'm guest login method");

        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();

        linkedHashMap.put(Constants.keyId, "");
        linkedHashMap.put(Constants.keyToken, "");
        linkedHashMap.put(Constants.keyAppKey, appKey);
        linkedHashMap.put(Constants.keyPartnerCode, partnerCode);
        linkedHashMap.put(Constants.keyServiceId, serviceId);
        linkedHashMap.put(Constants.keyDate, WelriRia.getInstance().getFormattedDate());

        String apiKey = WelriRia.getInstance().joinValuesWithKey(linkedHashMap);
        linkedHashMap.put(Constants.keyApiKey, WelriRia.getInstance().createAccessKey(apiKey));

        List<org.apache.http.NameValuePair> requestParams = WelriRia.getInstance().toNameValuePairs(linkedHashMap);

        // Same host choice as autoLogin, but with the login path instead of the auto login path.
        String loginUrl = (Constants.sslEnabled) ? Constants.loginUrl + Constants.loginApi : Constants.backupLoginUrl + Constants.loginApi;

        WelriRia.getInstance().getClient().execute(loginUrl, requestParams, new HttpRequest.Callback() {
            @Override
            public void onSuccess(com.google.gson.JsonObject result) {
                Log.d(Constants.logTag, "Login with : " + result.toString());

                try {

                    // error_code is read again for each comparison, and a missing field throws
                    // into the catch. Code 0 means success. The codes listed below are passed to
                    // the caller as the bare code string, for example "20003", so the caller can
                    // map them. Any other non-zero code gets a generic message.
                    if (result.get("error_code").getAsInt() == 0) {
                        // successfully login
                        String mobileID = result.get("inmd").getAsString();

                        // Both values are stored before the callback, so code reacting to onPair
                        // already sees a logged-in state.
                        userSession.setGameMobileId(mobileID);
                        userSession.setUserLogin("GUEST");

                        callback.onPair(mobileID, "Login Success");

                    } else if (result.get("error_code").getAsInt() == 10003 || result.get("error_code").getAsInt() == 20003 || result.get("error_code").getAsInt() == 20004 || result.get("error_code").getAsInt() == 20008 || result.get("error_code").getAsInt() == 20009 || result.get("error_code").getAsInt() == 30001) {
                        // failure cases
                        callback.onFailure(result.get("error_code").getAsString());
                    } else {
                        callback.onFailure("Login Failute");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    callback.onFailure("Login Failute : " + ex.getMessage());
                }
            }


            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);
                Log.d(Constants.logTag, "Login(Failure) with : " + errorMessage);
                callback.onFailure(errorMessage);
            }


        });
    }

    /**
     * Opens ProfileActivity in a new task; nothing is returned.
     */
    public void openProfile(Context context) {
        context.startActivity(new Intent(context, ProfileActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens CountryActivity with a country preselected; the chosen value comes back through the
     * user handler stored in WelriRia. No NEW_TASK flag is added, so the context passed here
     * should be an Activity.
     */
    public void openCountryPicker(Context context, String defaultCountry, MessageCallback callback) {
        WelriRia.getInstance().setUserHandler(callback);
        Intent intent = new Intent(context, CountryActivity.class);
        intent.putExtra("defaultCountry", defaultCountry);
        context.startActivity(intent);
    }

    /**
     * Signs the user out locally, on Firebase, on Facebook and on Google. The callback is first
     * stored as WelriRia's pay handler. On the success path this method never calls the callback
     * itself, so the success signal depends on that stored handler; on failure, onFailure is
     * called here.
     */
    public void signOut(final Context context, final RefreshCallback callback) {
        WelriRia.getInstance().setPayHandler(callback);

        // setUserOffline clears the local preferences before touching the network, so the local
        // session is gone even if the database update then fails.
        SdkManager.getInstance().setUserOffline(context, new RefreshCallback() {
            @Override
            public void onRefresh() {

                // Order on success: the Firebase session, then the Facebook session, then the
                // Google sign-out screen.
                FirebaseAuth.getInstance().signOut();
                LoginManager.getInstance().logOut();
                openSignOutGoogle(context);
            }

            // A failure, including having no Firebase user, skips the Firebase and Facebook
            // sign-out but still opens the Google sign-out screen before reporting.
            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                openSignOutGoogle(context);
                callback.onFailure(errorMessage);
            }
        });

    }


    /**
     * Returns the login type string saved in preferences, such as GUEST from guestLogin.
     * sendLoginResultToGame branches on FACEBOOK, on GOOGLE, or on anything else.
     */
    public String getLoginType() {
        return userSession.getUserLogin();
    }


    /**
     * Walks from the profile to the inner profile to the master id, and returns an empty string if
     * any level is null, so callers never get null. It reads the preferences created in init.
     */
    public String getMasterId() {
        String masterId = "";
        if (userSession.getUserProfile() != null) {
            if (userSession.getUserProfile().getProfile() != null) {
                if (userSession.getUserProfile().getProfile().getRalvitec_masterID() != null) {
                    masterId = userSession.getUserProfile().getProfile().getRalvitec_masterID();
                } else {
                    masterId = "";
                }
            } else {
                masterId = "";
            }
        } else {
            masterId = "";
        }
        return masterId;
    }

    /**
     * Starts SignOutGoogleActivity in a new task; signOut uses it on both success and failure.
     */
    private void openSignOutGoogle(Context context) {
        Intent intent = new Intent(context, SignOutGoogleActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the QR reader in a new task; the scanned text comes back through the order handler
     * stored in WelriRia.
     */
    public void openQrCodeReader(Context context, TextCallback callback) {
        WelriRia.getInstance().setOrderHandler(callback);
        context.startActivity(new Intent(context, QRCodeReaderActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

    }

    /**
     * Encodes the stored display name, after a fixed scheme prefix, into a QR bitmap of the
     * requested size; for example, width 300 and height 300 give a 300 by 300 bitmap. Returns null
     * when no profile or no display name is stored, so callers should check hasDisplayName or the
     * result.
     */
    public Bitmap createQrCode(Context context, int width, int height) {
        Bitmap qrCode = null;

        // A local PlayPassPreferences hides the field, so this works from the given context even
        // before init.
        PlayPassPreferences userSession = new PlayPassPreferences(context);

        if (userSession.getUserProfile() != null) {

            String displayName = userSession.getUserProfile().getDisplayName();
            if (displayName != null) {
                qrCode = net.glxn.qrgen.android.QRCode.from("ralvitec://" + displayName).withSize(width, height).bitmap();
            } else {
                qrCode = null;
            }
        } else {
            qrCode = null;
        }

        return qrCode;

    }

    /**
     * Applies the same two null checks as createQrCode, so true means createQrCode has a display
     * name to encode.
     */
    public boolean hasDisplayName(Context context) {
        boolean result = false;
        PlayPassPreferences userSession = new PlayPassPreferences(context);

        if (userSession.getUserProfile() != null) {

            String displayName = userSession.getUserProfile().getDisplayName();
            if (displayName != null) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Used when a game asks for a login. It runs autoLogin with the Android id as appKey and
     * always answers the game through sendLoginResultToGame, with an empty mobileId on failure.
     */
    public void loginFromGame(final Context context, String partnerCode, String serviceId, Activity activity, final String packageName) {

        autoLogin(context, partnerCode, serviceId, WelriRia.getInstance().getAndroidId(context), new PairCallback() {

            @Override
            public void onPair(String mobileId, String message) {

                sendLoginResultToGame(context, true, mobileId, message, activity, packageName);
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                sendLoginResultToGame(context, false, "", errorMessage, activity, packageName);
            }
        });
    }

    /**
     * Broadcasts the login outcome to the requesting game package, then finishes the given
     * activity. Common extras carry success, mobile id, message, master id and login type.
     * Depending on the login type it then adds a Facebook token, a Google id token fetched
     * asynchronously, or the stored email and password.
     */
    private void sendLoginResultToGame(final Context context, final boolean isSuccess, final String mobileID, final String message, final Activity activity, final String packageName) {

        final Intent intent = new Intent();
        // setPackage limits delivery to the requesting game's package, so only that app's
        // receivers for this action get the extras.
        intent.setAction("com.ralvitec.mobileapp");
        intent.setPackage(packageName);

        // first double check about application
        intent.putExtra("packageName", "com.ralvitec.mobileapp");
        // second this is result
        intent.putExtra("isSuccess", isSuccess);
        intent.putExtra("mobileID", mobileID);
        intent.putExtra("message", message);
        // thrid is session and customer detail
        PlayPassPreferences userSession = new PlayPassPreferences(context);
        // Reads a fresh preferences instance from the given context, not the one created in init.
        String userLogin = userSession.getUserLogin();
        Log.d(Constants.logTag, "sentLoginResultBackToGame - userLogin : " + userLogin);
        // getMasterId reads the init preferences and gives an empty string when no profile is
        // stored.
        intent.putExtra("masterID", getMasterId());
        intent.putExtra("userLogin", userLogin);

        // String switch on the stored login type. Every branch finishes the activity only after
        // its broadcast is sent; in the GOOGLE branch that happens later, inside a callback.
        switch (userLogin) {

            case "FACEBOOK":
                AccessToken accessToken;

                // Initialising again here lets the Facebook SDK load the cached access token
                // before it is read, even in a process where init never ran.
                FacebookSdk.sdkInitialize(context);
                accessToken = AccessToken.getCurrentAccessToken();
                Log.d("test", "Facebook access token loaded");
                intent.putExtra("facebookToken", accessToken.getToken());
                context.sendBroadcast(intent);
                activity.finish();
                break;

            case "GOOGLE":

                // The activity must be an AppCompatActivity because signInWithGoogle binds its
                // GoogleApiClient to it. The broadcast waits for the silent sign-in result.
                signInWithGoogle(context, (AppCompatActivity) activity, new SdkManager.ResultCallback() {
                    @Override
                    public void onSuccess(String googleToken) {

                        intent.putExtra("googleToken", googleToken);
                        context.sendBroadcast(intent);
                        activity.finish();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // On failure the earlier success extra is overwritten, so the game
                        // receives isSuccess false along with Google's status message.
                        intent.putExtra("isSuccess", false);
                        intent.putExtra("message", errorMessage);
                        context.sendBroadcast(intent);
                        activity.finish();
                    }
                });

                break;

            default:

                // For email logins the stored credentials are passed to the game so it can sign in
                // on its own side.
                String userEmail = userSession.getUserEmail();
                String userPassword = userSession.getUserPassword();

                intent.putExtra("userEmail", userEmail);
                intent.putExtra("userPassword", userPassword);

                Log.d(Constants.logTag, "Before boardcast (Login by email)");

                Log.d(Constants.logTag, "With Extra in intent : " + intent.getExtras().keySet().toString());

                context.sendBroadcast(intent);
                activity.finish();
                break;

        }
    }

    /**
     * Refreshes currentUser from FirebaseAuth and returns it, or null when nobody is signed in.
     * Most database methods call this first and use the result without a null check, so they need
     * a signed-in user.
     */
    public FirebaseUser fetchCurrentUser() {
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        return currentUser;
    }

    /**
     * Local check only: true whenever a game mobile id is stored, whichever login path stored it.
     */
    public boolean isLoggedIn(Context context) {
        PlayPassPreferences userSession = new PlayPassPreferences(context);
        return userSession.getGameMobileId() != null;
    }

    /**
     * Two-outcome callback used by recordDevice.
     */
    public interface LogoutCallback {
        void onSuccess();

        void onFailure(String message);
    }

    /**
     * Two-outcome callback used by sendPasswordResetEmail.
     */
    public interface CompletionCallback {
        void onSuccess();

        void onFailure(String errorMessage);
    }

    /**
     * Records this device under users/<uid>/devices/<androidId>: its last active time in seconds,
     * model name, platform and id. All four paths go in one updateChildren call, so they are
     * written together or not at all. A signed-in Firebase user is required.
     */
    public void recordDevice(final Context context, final LogoutCallback callback) {
        final FirebaseUser user = fetchCurrentUser();
        String uuid = WelriRia.getInstance().getAndroidId(context);
        long time = getUnixTimeSeconds();
        String name = Build.MODEL;

        Map<String, Object> updateObject = new HashMap<String, Object>();

        updateObject.put("users/" + user.getUid() + "/devices/" + uuid + "/lastActiveDate/", time);
        updateObject.put("users/" + user.getUid() + "/devices/" + uuid + "/name/", name);
        updateObject.put("users/" + user.getUid() + "/devices/" + uuid + "/type/", "Android");
        updateObject.put("users/" + user.getUid() + "/devices/" + uuid + "/udid/", uuid);

        // The completion fires once, and a non-null DatabaseError means none of the four values
        // was written.
        rootDatabaseRef.updateChildren(updateObject, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                if (databaseError != null) {
                    Log.d("test", databaseError.getMessage());
                    callback.onFailure(databaseError.getMessage());
                } else {
                    Log.d("test", "Record Device Success!!");
                    callback.onSuccess();
                }
            }
        });

    }

    /**
     * Thin delegations to AuthHelper and FriendRepository, so callers only need this singleton.
     */
    public void sendEmailVerification(AuthHelper.EmailVerificationCallback listener) {
        AuthHelper.getInstance().sendVerificationEmail(listener);
    }

    public void reloadUser(AuthHelper.ReloadCallback listener) {
        AuthHelper.getInstance().reloadUser(listener);
    }

    /**
     * Delegates to FriendRepository.syncFriends and passes the listener through unchanged.
     */
    public void addAccountListener(FriendRepository.CompletionCallback listener) {
        FriendRepository.getInstance().syncFriends(listener);
    }

    public void loadFriends(FriendRepository.FriendListCallback listener) {
        FriendRepository.getInstance().getFriends(listener);
    }

    /**
     * Overload taking a FriendRepository.AddFriendsCallback. The OrderListCallback overload
     * further down queries the database directly instead.
     */
    public void loadInvitedFriends(FriendRepository.AddFriendsCallback listener) {
        FriendRepository.getInstance().getFriendRequests(listener);
    }

    /**
     * Two steps. First it learns the device's public IP from the ip2location service, then it
     * sends the Android id and that IP to the backend through sendIpRequest. A reply without an IP
     * field, or a transport error, produces the localized message for code 40000.
     */
    public void fetchClientIp(Context context, final ErrorCodeCallback callback){

        final String deviceID = WelriRia.getInstance().getAndroidId(context);

        // new HttpRequest(false) is used for this lookup in both server modes, unlike the backend
        // calls, which switch on isProductionServer.
        new HttpRequest(false).execute(Constants.ip2LocationUrl, null, new HttpRequest.Callback() {
            @Override
            public void onSuccess(com.google.gson.JsonObject result) {
                if(result.has("IP")){
                   String ip = result.get("IP").getAsString();
                   sendIpRequest(deviceID, ip, callback);
                } else {
                    // getStringResource finds a string resource by name, built from the
                    // ralvitec_error_prefix string followed by 40000, so the message follows the
                    // device language.
                    callback.onFailure(WelriRia.getInstance().getStringResource(context,
                            context.getString(R.string.ralvitec_error_prefix)+"40000"));
                }
            }

            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);
                callback.onFailure(WelriRia.getInstance().getStringResource(context,
                        context.getString(R.string.ralvitec_error_prefix)+"40000") + " : " + errorMessage);
            }
        });

    }

    /**
     * Signs the Android id and IP and posts them to the check-mission path. In production, a
     * Result of 0 goes to onErrorCode and any other value goes to onFailure as its decimal string.
     * On the backup route, every Result value, non-zero included, goes to onErrorCode.
     */
    private void sendIpRequest(String uuid, String ipAddress, final ErrorCodeCallback callback){

        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put(Constants.keyUuid, uuid);
        linkedHashMap.put(Constants.keyUserIpAddress, ipAddress);
        // Only the uuid and IP are signed; the access key is added after joining.
        String apiKey = WelriRia.getInstance().joinValuesWithKey(linkedHashMap);
        linkedHashMap.put(Constants.keyAccessKey, WelriRia.getInstance().createAccessKey(apiKey));
        List<org.apache.http.NameValuePair> requestParams = WelriRia.getInstance().toNameValuePairs(linkedHashMap);
        String acceptIpUrl = (isProductionServer) ? Constants.baseUrl + Constants.checkMissionApi
                : Constants.backupBaseUrl + Constants.checkMissionApi;

        if(isProductionServer){
            WelriRia.getInstance().getClient().execute(acceptIpUrl, requestParams,
                    new HttpRequest.Callback() {
                        @Override
                        public void onSuccess(com.google.gson.JsonObject result) {

                            // A reply without a Result field is reported as the fixed text no
                            // Result.
                            if (result.has("Result")) {

                                try {
                                    int errorCode = result.get("Result").getAsInt();
                                    if(errorCode == 0) {
                                        callback.onErrorCode(errorCode);
                                    }else{
                                        callback.onFailure(String.valueOf(errorCode));
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    callback.onFailure(ex.getMessage());
                                }
                            } else {
                                callback.onFailure("no Result");
                            }

                        }

                        @Override
                        public void onError(String errorMessage) {
                            callback.onFailure(errorMessage);
                        }
                    });
        }else {

            // Backup route: the same request, sent through a fresh HttpRequest(false) instead of
            // the shared client.
            new HttpRequest(false).execute(acceptIpUrl, requestParams,
                    new HttpRequest.Callback() {
                        @Override
                        public void onSuccess(com.google.gson.JsonObject result) {
                            Log.d("test", "sss");
                            try {
                                if (result.has("Result")) {
                                    int errorCode = result.get("Result").getAsInt();
                                    callback.onErrorCode(errorCode);
                                } else {
                                    callback.onFailure("no Result");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                callback.onFailure(ex.getMessage());
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            super.onError(errorMessage);
                            callback.onFailure(errorMessage);
                        }
                    });

        }
    }

    /**
     * Opens the incentive web view in its first mode (Constants.statusOne) for a game service; the
     * page result comes back through WelriRia's page handler. openIncentiveItemSelector opens the
     * same activity in the second mode, with master id and country.
     */
    public void openIncentiveProgram(Context context, String gameServiceId, VoidCallback callback){

        WelriRia.getInstance().setPageHandler(callback);

        Intent intent = new Intent(context,
                WebViewSelectItemForIncentiveProgramActivity.class).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("eventtype",
                        Constants.statusOne);

        intent.putExtra("gameServiceID", gameServiceId);
        context.startActivity(intent);
    }

    /**
     * Looks up the public IP first, then calls getItemCodeByEvent with it. If the IP lookup fails,
     * the code 40000 message is reported and the backend is never called.
     */
    public void getItemCodeByPlayId(final Context context, final String gameServiceId, final String masterId, final DetailCallback callback){

        new HttpRequest(false).execute(Constants.ip2LocationUrl, null, new HttpRequest.Callback() {
            @Override
            public void onSuccess(com.google.gson.JsonObject result) {
                if(result.has("IP")){
                    String ip = result.get("IP").getAsString();
                    getItemCodeByEvent(context, gameServiceId, masterId, ip, callback);
                } else {
                    callback.onFailure(WelriRia.getInstance().getStringResource(context,
                            context.getString(R.string.ralvitec_error_prefix)+"40000"));
                }
            }

            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);
                callback.onFailure(WelriRia.getInstance().getStringResource(context,
                        context.getString(R.string.ralvitec_error_prefix)+"40000") + " : " + errorMessage);
            }
        });

    }

    /**
     * Asks the backend for an item code for this device, master id, IP and game service, signed in
     * that field order. It returns Result plus the item code and the event, game and item names.
     * In production every name field is optional and defaults to an empty string. On the backup
     * route Itemcode must be present; otherwise the lookup throws and onFailure receives the
     * exception message.
     */
    public void getItemCodeByEvent(Context context, String gameServiceId, String masterId,
                                   String ip, final DetailCallback callback){

        String uuid = WelriRia.getInstance().getAndroidId(context);

        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();

        linkedHashMap.put(Constants.keyUuid, uuid);
        linkedHashMap.put(Constants.keyEventMasterId, masterId);
        linkedHashMap.put(Constants.keyUserIpAddress, ip);
        linkedHashMap.put(Constants.keyGameServiceId, gameServiceId);

        String apiKey = WelriRia.getInstance().joinValuesWithKey(linkedHashMap);
        linkedHashMap.put(Constants.keyAccessKey,
                WelriRia.getInstance().createAccessKey(apiKey));

        List<org.apache.http.NameValuePair> requestParams = WelriRia.getInstance().toNameValuePairs(linkedHashMap);

        String itemcodeUrl = (isProductionServer) ? Constants.baseUrl + Constants.getItemcodeApi : Constants.backupBaseUrl + Constants.getItemcodeApi;

        if(isProductionServer){
            WelriRia.getInstance().getClient().execute(itemcodeUrl, requestParams, new HttpRequest.Callback() {
                @Override
                public void onSuccess(com.google.gson.JsonObject result) {
                    try {

                        // Result is required on both routes; without it the get returns null and
                        // the catch reports a failure.
                        int code = result.get("Result").getAsInt();
                        String itemCode = "";
                        String eventName = "";
                        String gameName = "";
                        String itemName = "";

                        if(result.has("Itemcode")){
                            itemCode = result.get("Itemcode").getAsString();
                        }
                        if (result.has("EventName")){
                            eventName = result.get("EventName").getAsString();
                        }

                        if (result.has("GameName")){
                            gameName = result.get("GameName").getAsString();
                        }
                        if (result.has("ItemName")){
                            itemName = result.get("ItemName").getAsString();
                        }

                        callback.onDetail(code, itemCode, eventName, gameName, itemName);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onFailure(ex.getMessage());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    callback.onFailure(errorMessage);
                }
            });
        }else {

            new HttpRequest(false).execute(itemcodeUrl, requestParams, new HttpRequest.Callback() {
                @Override
                public void onSuccess(com.google.gson.JsonObject result) {
                    Log.d(Constants.logTag, "Get ItemCode - Success : " + result.toString());


                    try {

                        int code = result.get("Result").getAsInt();
                        // Unlike the production branch, Itemcode is read here without a has check.
                        String itemCode = result.get("Itemcode").getAsString();

                        String eventName = "";
                        if (result.has("EventName")) {
                            eventName = result.get("EventName").getAsString();
                        }

                        String gameName = "";
                        if (result.has("GameName")) {
                            gameName = result.get("GameName").getAsString();
                        }

                        String itemName = "";
                        if (result.has("ItemName")) {
                            itemName = result.get("ItemName").getAsString();
                        }

                        callback.onDetail(code, itemCode, eventName, gameName, itemName);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onFailure(ex.getMessage());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    super.onError(errorMessage);
                    Log.d(Constants.logTag, "Get ItemCode - Failure : " + errorMessage);
                    callback.onFailure(errorMessage);
                }
            });
        }

    }

    /**
     * Fetches the signed incentive history for the device and master id, and normalises
     * ListShowHistory before the callback. A JSON object is passed through, and the string null
     * becomes an empty object. Any other shape, including an absent field, ends in an exception
     * that is reported through onFailure.
     */
    public void getIncentiveHistory(Context context, String gameServiceId, String masterId, final ObjectCallback callback){

        String uuid = WelriRia.getInstance().getAndroidId(context);

        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();

        linkedHashMap.put(Constants.keyUuid, uuid);
        linkedHashMap.put(Constants.keyEventMasterId, masterId);

        String apiKey = WelriRia.getInstance().joinValuesWithKey(linkedHashMap);
        linkedHashMap.put(Constants.keyAccessKey,
                WelriRia.getInstance().createAccessKey(apiKey));

        List<org.apache.http.NameValuePair> requestParams =
                WelriRia.getInstance().toNameValuePairs(linkedHashMap);

        String showHistoryUrl = (isProductionServer) ? Constants.baseUrl + Constants.showHistoryApi :
                Constants.backupBaseUrl + Constants.showHistoryApi;

        if(isProductionServer){
            WelriRia.getInstance().getClient().execute(showHistoryUrl, requestParams,
                    new HttpRequest.Callback() {
                        @Override
                        public void onSuccess(com.google.gson.JsonObject result) {
                            try {

                                com.google.gson.JsonElement incentiveHistoryArray =
                                        result.get("ListShowHistory");
                                // An absent field is replaced by an empty object only for the
                                // shape test below; the value actually returned is read from
                                // result again afterwards.
                                if(incentiveHistoryArray == null){
                                    incentiveHistoryArray = new com.google.gson.JsonObject();
                                }
                                String incentiveHistoryText = "";
                                // Example: if ListShowHistory is the string "null", it is neither
                                // an object nor JsonNull, so the text becomes null and the ternary
                                // below picks a new empty object. A real object leaves the text
                                // empty and is returned unchanged.
                                if (!incentiveHistoryArray.isJsonObject()) {
                                    if (incentiveHistoryArray instanceof com.google.gson.JsonNull) {
                                        incentiveHistoryText = "";
                                    } else {
                                        incentiveHistoryText = incentiveHistoryArray.getAsString();
                                    }
                                }

                                com.google.gson.JsonObject historyArray = (incentiveHistoryText.equals("null")) ? new com.google.gson.JsonObject() : result.get("ListShowHistory").getAsJsonObject();

                                // Result is passed alongside the history so callers can tell a
                                // server status apart from an empty history.
                                callback.onObject(result.get("Result").getAsInt(), historyArray);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                callback.onFailure(ex.getMessage());
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            callback.onFailure(errorMessage);
                        }
                    });
        }else {
            new HttpRequest(false).execute(showHistoryUrl, requestParams, new HttpRequest.Callback() {
                @Override
                public void onSuccess(com.google.gson.JsonObject result) {
                    try {
                        Log.d(Constants.logTag, "Get Incentive History - Success : " + result.toString());

                        com.google.gson.JsonElement incentiveHistoryArray =
                                result.get("ListShowHistory");
                        String incentiveHistoryText = "";
                        if (!incentiveHistoryArray.isJsonObject()) {
                            if (incentiveHistoryArray instanceof com.google.gson.JsonNull) {
                                incentiveHistoryText = "";
                            } else {
                                incentiveHistoryText = incentiveHistoryArray.getAsString();
                            }
                        }

                        com.google.gson.JsonObject historyArray = (incentiveHistoryText.equals("null")) ? new com.google.gson.JsonObject() : result.get("ListShowHistory").getAsJsonObject();

                        callback.onObject(result.get("Result").getAsInt(), historyArray);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onFailure(ex.getMessage());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    super.onError(errorMessage);
                    Log.d(Constants.logTag, "Get Incentive History : " + errorMessage);
                    callback.onFailure(errorMessage);
                }
            });
        }
    }

    /**
     * Asks the backend for a count of available events and passes Result straight to onCount.
     * Production sends an empty parameter list through the shared client, while the backup route
     * passes null parameters. Neither route sends an access key.
     */
    public void getAvailableEventCount(final CountCallback callback){

        String availableEventUrl = (isProductionServer) ?
                Constants.baseUrl + Constants.checkMissionNewGameApi :
                Constants.backupBaseUrl + Constants.checkMissionNewGameApi;

        if(isProductionServer){
            List<org.apache.http.NameValuePair> requestParams = new ArrayList<>();
            WelriRia.getInstance().getClient().execute(availableEventUrl, requestParams, new HttpRequest.Callback() {
                @Override
                public void onSuccess(com.google.gson.JsonObject result) {
                    try {
                        if (result.has("Result")) {
                            int errorCode = result.get("Result").getAsInt();
                            callback.onCount(errorCode);
                        } else {
                            callback.onFailure("no Result");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onFailure(ex.getMessage());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    callback.onFailure(errorMessage);
                }
            });
        }else{
            new HttpRequest(false).execute(availableEventUrl, null,
                    new HttpRequest.Callback() {
                        @Override
                        public void onSuccess(com.google.gson.JsonObject result) {
                            try {
                                if (result.has("Result")) {
                                    int errorCode = result.get("Result").getAsInt();
                                    callback.onCount(errorCode);
                                } else {
                                    callback.onFailure("no Result");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                callback.onFailure(ex.getMessage());
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            super.onError(errorMessage);
                            callback.onFailure(errorMessage);
                        }
                    });
        }
    }

    /**
     * Opens the incentive web view in its second mode (Constants.statusTwo), passing the master id
     * and customer country along with the game service id. The outcome comes back through the page
     * handler.
     */
    public void openIncentiveItemSelector(Context context, String gameServiceId, String masterId,
                                          String customerCountryCode, VoidCallback callback){
        WelriRia.getInstance().setPageHandler(callback);

        Intent intent = new Intent(context,
                WebViewSelectItemForIncentiveProgramActivity.class).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("eventtype", Constants.statusTwo);
        intent.putExtra("gameServiceID", gameServiceId);
        intent.putExtra("masterID", masterId);
        intent.putExtra("countryCode",
                customerCountryCode);

        context.startActivity(intent);
    }

    /**
     * Same IP-first pattern as getItemCodeByPlayId, but it continues with getItemCodeByEmail.
     */
    public void getItemCodeByMasterId(final Context context, final String gameServiceId, final String masterId, final DetailCallback callback){

        new HttpRequest(false).execute(Constants.ip2LocationUrl, null, new HttpRequest.Callback() {
            @Override
            public void onSuccess(com.google.gson.JsonObject result) {
                if(result.has("IP")){
                    String ip = result.get("IP").getAsString();
                    getItemCodeByEmail(context, gameServiceId, masterId, ip, callback);
                } else {
                    callback.onFailure(WelriRia.getInstance().getStringResource(context,
                            context.getString(R.string.ralvitec_error_prefix)+"40000"));
                }
            }

            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);
                callback.onFailure(WelriRia.getInstance().getStringResource(context,
                        context.getString(R.string.ralvitec_error_prefix)+"40000") + " : " + errorMessage);
            }
        });

    }

    /**
     * Posts master id, game service id, Android id and the formatted date, signed in that order,
     * to the check-mobile-id path, and returns Result through onIntResult. There is no IP lookup
     * here, and a reply without Result throws and is reported through onFailure.
     */
    public void checkMobileId(Context context, String gameServiceId, String masterId,
                              final IntResultCallback callback){
        String uuid = WelriRia.getInstance().getAndroidId(context);
        String eventDate = WelriRia.getInstance().getFormattedDate();

        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put(Constants.keyEventMasterId, masterId);
        linkedHashMap.put(Constants.keyGameServiceId, gameServiceId);
        linkedHashMap.put(Constants.keyUuid, uuid);
        linkedHashMap.put(Constants.keyEventDate,eventDate);

        String apiKey = WelriRia.getInstance().joinValuesWithKey(linkedHashMap);
        linkedHashMap.put(Constants.keyAccessKey, WelriRia.getInstance().createAccessKey(apiKey));
        List<org.apache.http.NameValuePair> requestParams = WelriRia.getInstance().toNameValuePairs(linkedHashMap);

        String itemcodeUrl = (isProductionServer) ? Constants.baseUrl + Constants.checkMobileIdApi
                : Constants.backupBaseUrl + Constants.checkMobileIdApi;

        if(isProductionServer){
            WelriRia.getInstance().getClient().execute(itemcodeUrl, requestParams, new HttpRequest.Callback() {
                @Override
                public void onSuccess(com.google.gson.JsonObject result) {
                    try {

                        int code = result.get("Result").getAsInt();
                        callback.onIntResult(code);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onFailure(ex.getMessage());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    callback.onFailure(errorMessage);
                }
            });
        }else {

            new HttpRequest(false).execute(itemcodeUrl, requestParams, new HttpRequest.Callback() {
                @Override
                public void onSuccess(com.google.gson.JsonObject result) {
                    Log.d(Constants.logTag, "Check mobile ID Success : " + result.toString());


                    try {

                        int code = result.get("Result").getAsInt();
                        callback.onIntResult(code);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onFailure(ex.getMessage());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    super.onError(errorMessage);
                    Log.d(Constants.logTag, "Check mobile ID Failure : " + errorMessage);
                    callback.onFailure(errorMessage);
                }
            });
        }

    }

    /**
     * Same request fields and signing as getItemCodeByEvent, but sent to the new-game item code
     * path. Itemcode is optional in production and required on the backup route, where a missing
     * value throws and is reported through onFailure.
     */
    public void getItemCodeByEmail(Context context, String gameServiceId, String masterId,
                                   String ip, final DetailCallback callback){

        String uuid = WelriRia.getInstance().getAndroidId(context);

        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();

        linkedHashMap.put(Constants.keyUuid, uuid);
        linkedHashMap.put(Constants.keyEventMasterId, masterId);
        linkedHashMap.put(Constants.keyUserIpAddress, ip);
        linkedHashMap.put(Constants.keyGameServiceId, gameServiceId);

        String apiKey = WelriRia.getInstance().joinValuesWithKey(linkedHashMap);
        linkedHashMap.put(Constants.keyAccessKey,
                WelriRia.getInstance().createAccessKey(apiKey));

        List<org.apache.http.NameValuePair> requestParams = WelriRia.getInstance().toNameValuePairs(linkedHashMap);

        String itemcodeUrl = (isProductionServer) ? Constants.baseUrl + Constants.getItemcodeNewGameApi
                :Constants.backupBaseUrl + Constants.getItemcodeNewGameApi;

        if(isProductionServer){
            WelriRia.getInstance().getClient().execute(itemcodeUrl, requestParams, new HttpRequest.Callback() {
                @Override
                public void onSuccess(com.google.gson.JsonObject result) {
                    try {

                        int code = result.get("Result").getAsInt();

                        String itemCode = "";
                        if(result.has("Itemcode")){
                            itemCode = result.get("Itemcode").getAsString();
                        }

                        String eventName = "";
                        if (result.has("EventName")){
                            eventName = result.get("EventName").getAsString();
                        }

                        String gameName = "";
                        if(result.has("GameName")){
                            gameName = result.get("GameName").getAsString();
                        }

                        String itemName = "";
                        if (result.has("ItemName")){
                            itemName = result.get("ItemName").getAsString();
                        }


                        callback.onDetail(code, itemCode, eventName, gameName, itemName);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onFailure(ex.getMessage());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    callback.onFailure(errorMessage);
                }
            });
        }else {

            new HttpRequest(false).execute(itemcodeUrl, requestParams, new HttpRequest.Callback() {
                @Override
                public void onSuccess(com.google.gson.JsonObject result) {
                    Log.d(Constants.logTag, "Get ItemCode - Success : " + result.toString());


                    try {

                        int code = result.get("Result").getAsInt();

                        String eventName = "";
                        if (result.has("EventName")) {
                            eventName = result.get("EventName").getAsString();
                        }

                        String gameName = "";
                        if (result.has("GameName")) {
                            gameName = result.get("GameName").getAsString();
                        }

                        String itemName = "";
                        if (result.has("ItemName")) {
                            itemName = result.get("ItemName").getAsString();
                        }

                        // Itemcode is read inline without a has check, so a reply that lacks it
                        // ends in the catch.
                        callback.onDetail(code, result.get("Itemcode").getAsString(),
                                eventName, gameName, itemName);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onFailure(ex.getMessage());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    super.onError(errorMessage);
                    Log.d(Constants.logTag, "Get ItemCode - Failure : " + errorMessage);
                    callback.onFailure(errorMessage);
                }
            });
        }

    }

    /**
     * Claims an incentive using only the event id, which is the single signed field. Result is
     * passed to onCode whatever its value, and a reply without Result is reported as no Result.
     */
    public void claimIncentive(String eventId, final CodeCallback callback){

        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();

        linkedHashMap.put(Constants.keyEventId, eventId);

        String apiKey = WelriRia.getInstance().joinValuesWithKey(linkedHashMap);

        linkedHashMap.put(Constants.keyAccessKey,
                WelriRia.getInstance().createAccessKey(apiKey));

        List<org.apache.http.NameValuePair> requestParams = WelriRia.getInstance().toNameValuePairs(linkedHashMap);

        String claimActiveIncentiveUrl = (isProductionServer) ?
                Constants.baseUrl + Constants.checkMissionDailyApi
                : Constants.backupBaseUrl + Constants.checkMissionDailyApi;

        if(isProductionServer){
            WelriRia.getInstance().getClient().execute(claimActiveIncentiveUrl, requestParams,
                    new HttpRequest.Callback() {
                        @Override
                        public void onSuccess(com.google.gson.JsonObject result) {

                            try {
                                if (result.has("Result")) {
                                    int errorCode = result.get("Result").getAsInt();
                                    callback.onCode(errorCode);
                                } else {
                                    callback.onFailure("no Result");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                callback.onFailure(ex.getMessage());
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            callback.onFailure(errorMessage);
                        }
                    });
        }else {
            new HttpRequest(false).execute(claimActiveIncentiveUrl, requestParams,
                    new HttpRequest.Callback() {
                        @Override
                        public void onSuccess(com.google.gson.JsonObject result) {
                            try {
                                if (result.has("Result")) {
                                    int errorCode = result.get("Result").getAsInt();
                                    callback.onCode(errorCode);
                                } else {
                                    callback.onFailure("no Result");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                callback.onFailure(ex.getMessage());
                            }
                        }

                        @Override
                        public void onError(String errorMessage) {
                            super.onError(errorMessage);
                            callback.onFailure(errorMessage);
                        }
                    });
        }
    }

    /**
     * IP-first wrapper for redeemItemCodeByPlayId; the master id and event id are passed on
     * unchanged.
     */
    public void redeemItemCode(Context context, String masterId, String eventId,
                               final DetailCallback callback){

        new HttpRequest(false).execute(Constants.ip2LocationUrl, null, new HttpRequest.Callback() {
            @Override
            public void onSuccess(com.google.gson.JsonObject result) {
                if(result.has("IP")){
                    String ip = result.get("IP").getAsString();
                    redeemItemCodeByPlayId(context, masterId, ip, eventId, callback);
                } else {
                    callback.onFailure(WelriRia.getInstance().getStringResource(context,
                            context.getString(R.string.ralvitec_error_prefix)+"40000"));
                }
            }

            @Override
            public void onError(String errorMessage) {
                super.onError(errorMessage);
                callback.onFailure(WelriRia.getInstance().getStringResource(context,
                        context.getString(R.string.ralvitec_error_prefix)+"40000") + " : " + errorMessage);
            }
        });

    }

    /**
     * Redeems an item for the device, master id, IP and event id, signed in that order, against
     * the daily item code path. Both routes treat Itemcode and the name fields as optional and
     * fill in empty strings, so only a missing Result makes the call fail.
     */
    public void redeemItemCodeByPlayId(Context context, String masterId, String ip,
                                       String eventId, final DetailCallback callback){

        String uuid = WelriRia.getInstance().getAndroidId(context);

        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();

        linkedHashMap.put(Constants.keyUuid, uuid);
        linkedHashMap.put(Constants.keyEventMasterId, masterId);
        linkedHashMap.put(Constants.keyUserIpAddress, ip);
        linkedHashMap.put(Constants.keyEventId, eventId);

        String apiKey = WelriRia.getInstance().joinValuesWithKey(linkedHashMap);
        linkedHashMap.put(Constants.keyAccessKey,
                WelriRia.getInstance().createAccessKey(apiKey));

        List<org.apache.http.NameValuePair> requestParams = WelriRia.getInstance().toNameValuePairs(linkedHashMap);

        String itemcodeUrl = (isProductionServer) ? Constants.baseUrl + Constants.getItemcodeDailyApi
                : Constants.backupBaseUrl + Constants.getItemcodeDailyApi;

        if(isProductionServer){
            WelriRia.getInstance().getClient().execute(itemcodeUrl, requestParams, new HttpRequest.Callback() {
                @Override
                public void onSuccess(com.google.gson.JsonObject result) {
                    try {

                        int code = result.get("Result").getAsInt();

                        String itemCode = "";
                        if(result.has("Itemcode")){
                            itemCode = result.get("Itemcode").getAsString();
                        }

                        String eventName = "";
                        if (result.has("EventName")){
                            eventName = result.get("EventName").getAsString();
                        }

                        String gameName = "";
                        if(result.has("GameName")){
                            gameName = result.get("GameName").getAsString();
                        }

                        String itemName = "";
                        if (result.has("ItemName")){
                            itemName = result.get("ItemName").getAsString();
                        }


                        callback.onDetail(code, itemCode, eventName, gameName, itemName);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onFailure(ex.getMessage());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    callback.onFailure(errorMessage);
                }
            });
        }else {

            new HttpRequest(false).execute(itemcodeUrl, requestParams, new HttpRequest.Callback() {
                @Override
                public void onSuccess(com.google.gson.JsonObject result) {
                    Log.d(Constants.logTag, "Get ItemCode - Success : " + result.toString());


                    try {

                        int code = result.get("Result").getAsInt();

                        String itemCode = "";
                        if (result.has("Itemcode")) {
                            itemCode = result.get("Itemcode").getAsString();
                        }

                        String eventName = "";
                        if (result.has("EventName")) {
                            eventName = result.get("EventName").getAsString();
                        }

                        String gameName = "";
                        if (result.has("GameName")) {
                            gameName = result.get("GameName").getAsString();
                        }

                        String itemName = "";
                        if (result.has("ItemName")) {
                            itemName = result.get("ItemName").getAsString();
                        }

                        callback.onDetail(code, itemCode, eventName, gameName, itemName);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        callback.onFailure(ex.getMessage());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    super.onError(errorMessage);
                    Log.d(Constants.logTag, "Get ItemCode - Failure : " + errorMessage);
                    callback.onFailure(errorMessage);
                }
            });
        }

    }

    /**
     * Finds a user whose displayName equals the given play id and reports them through
     * onSingleOrder only when adding them is allowed. It refuses the current user. It also refuses
     * anyone whose friends node already has an entry with a status for the current user, passing
     * that status to onFailure. Users who blocked the current user get the same message as an
     * unknown play id.
     */
    public void searchFriendByPlayId(final String playId, final SingleOrderCallback callback) {

        // The query orders users by displayName and filters for an exact match.
        // addListenerForSingleValueEvent reads once and does not keep listening.
        rootDatabaseRef.child("users").orderByChild("displayName").equalTo(playId).addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            Log.d("test", "PlayID Found.");
                            // If several users share the display name, only the first matching
                            // child is used.
                            DataSnapshot userSnapshot = dataSnapshot.getChildren().iterator().next();

                            // Stored before any checks, so a later sendFriendRequest with an empty
                            // play id can use it.
                            selectedFriendUid = userSnapshot.getKey();
                            final UserInfo userInfo = userSnapshot.getValue(UserInfo.class);
                            userInfo.setUid(userSnapshot.getKey());

                            boolean canContinue = true;

                            // Uses the cached currentUser, which init or fetchCurrentUser must
                            // have set.
                            if (selectedFriendUid.equals(currentUser.getUid())) {
                                canContinue = false;
                                callback.onFailure("You cannot add yourself as a friend.");

                            } else {
                                // check if already exist as friend
                                for (DataSnapshot snapshot : userSnapshot.getChildren()) {
                                    // Scans the target's friends node for an entry keyed by the
                                    // current uid. The first status child found decides the
                                    // outcome and ends the scan of that entry.
                                    if (snapshot.getKey().equals("friends")) {

                                        DataSnapshot friendsSnapshot = snapshot;

                                        // look for the current user in the selected user's friends
                                        for (DataSnapshot thisSnapshot : friendsSnapshot.getChildren()) {
                                            if (thisSnapshot.getKey().equals(currentUser.getUid())) {
                                                DataSnapshot myUidSnapShot = thisSnapshot;
                                                for (DataSnapshot insnapshot : myUidSnapShot.getChildren()) {
                                                    if (insnapshot.getKey().equals("status")) {
                                                        DataSnapshot statusSnapshot = insnapshot;
                                                        String statusString = statusSnapshot.getValue(String.class);
                                                        // Any status other than accept, for example request
                                                        // or invited, is returned unchanged. accept is
                                                        // returned as the literal accept, so the caller can
                                                        // show an already-friends state.
                                                        if (!statusString.equals("accept")) {
                                                            canContinue = false;
                                                            callback.onFailure(statusString);
                                                        } else {
                                                            canContinue = false;
                                                            callback.onFailure("accept");
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }


                            // Second read: the current user's own entry for the target.
                            // setFriendBlocked writes blocked on this side when the target has
                            // blocked the current user.
                            if (canContinue) {
                                // check if user is blocked by this selected user
                                rootDatabaseRef.child("users").child(currentUser.getUid()).child("friends").child(selectedFriendUid).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.exists()) {
                                            for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                                                if (snapshot.getKey().equals("block")) {
                                                    // A blocked user gets the same message as an unknown
                                                    // play id.
                                                    if (snapshot.getValue(String.class).equals("blocked")) {
                                                        callback.onFailure("PlayID Not Found.");
                                                    }

                                                    break;
                                                }
                                            }
                                        } else {
                                            // Success is reported only when the current user has
                                            // no entry for the target at all.
                                            callback.onSingleOrder(userInfo);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        callback.onFailure(databaseError.getMessage());
                                    }
                                });
                            }

                        } else {
                            // Clearing the target means a following sendFriendRequest with an
                            // empty play id does nothing.
                            selectedFriendUid = "";
                            callback.onFailure("PlayID Not Found.");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        callback.onFailure(databaseError.getMessage());
                    }
                }

        );
    }


    /**
     * Sends a friend request to a uid: a non-empty playId argument is used directly as the target
     * uid; otherwise selectedFriendUid from the last search is used. It reads the target, then the
     * sender, writes both friend entries in one update, and on success posts a push to the
     * target's devices. With no target at all, only a log line is written and the callback is not
     * called.
     */
    public void sendFriendRequest(final String playId, String iconName, final CompleteCallback callback) {
        final FirebaseUser user = fetchCurrentUser();

        if (!playId.equals("")) {
            selectedFriendUid = playId;
        }

        if (!selectedFriendUid.equals("")) {

            rootDatabaseRef.child("users").child(selectedFriendUid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The target's record is read first because its online flag and push ids are
                    // needed below.
                    final UserData friendData = dataSnapshot.getValue(UserData.class);


                    rootDatabaseRef.child("users").child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            final UserData userData = dataSnapshot.getValue(UserData.class);
                            final UserInfo userInfo = dataSnapshot.getValue(UserInfo.class);
                            userInfo.setUid(user.getUid());

                            Map<String, Object> request = new HashMap<>();
                            // The sender's side gets status invited and the target's side gets
                            // request. listenFriendRequests and the load methods rely on exactly
                            // these two values to tell outgoing requests from incoming ones.
                            request.put("users/" + user.getUid() + "/friends/" + selectedFriendUid + "/status/", "invited");
                            request.put("users/" + user.getUid() + "/friends/" + selectedFriendUid + "/uid/", selectedFriendUid);
                            request.put("users/" + user.getUid() + "/friends/" + selectedFriendUid + "/block/", "unblock");
                            // The sender's entry copies the target's current online flag. The
                            // target's entry for the sender is set to online true, since the
                            // sender is active right now.
                            request.put("users/" + user.getUid() + "/friends/" + selectedFriendUid + "/online/", friendData.isOnline());

                            request.put("users/" + selectedFriendUid + "/friends/" + user.getUid() + "/status/", "request");
                            request.put("users/" + selectedFriendUid + "/friends/" + user.getUid() + "/uid/", user.getUid());
                            request.put("users/" + selectedFriendUid + "/friends/" + user.getUid() + "/block/", "unblock");
                            request.put("users/" + selectedFriendUid + "/friends/" + user.getUid() + "/online/", true);

                            // One updateChildren call makes all eight writes atomic, so neither
                            // side can have an entry without the other.
                            rootDatabaseRef.updateChildren(request, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    if (databaseError != null) {
                                        callback.onFailure(databaseError.getMessage());
                                    } else {
                                        final Map<String, String> playerIds = new HashMap<>();
                                        final Map<String, String> userPlayerIds = new HashMap<>();
                                        String userId = "";
                                        String friendPlayerId = "";
                                        String friendNotificationId = "";
                                        ArrayList<String> friendIdsList = new ArrayList<>();

                                        // Collects every push player id stored for the target, one
                                        // per registered device.
                                        if (friendData.getOnesignalId() != null) {
                                            playerIds.putAll(friendData.getOnesignalId());
                                            for (String key : playerIds.keySet()) {
                                                friendPlayerId = playerIds.get(key);
                                                friendIdsList.add(friendPlayerId);
                                            }
                                        }

                                        // Builds a comma-separated list of the sender's own player
                                        // ids; for example, ids p1 and p2 give p1,p2 once the
                                        // trailing comma is trimmed below. Because a HashMap is
                                        // used, the order is not fixed.
                                        if (userData.getOnesignalId() != null) {
                                            userPlayerIds.putAll(userData.getOnesignalId());
                                            for (String key : userPlayerIds.keySet()) {
                                                userId = userPlayerIds.get(key);
                                                friendNotificationId = friendNotificationId + userId + ",";
                                            }
                                        }

                                        // Removes the trailing comma. The length check leaves an
                                        // empty string untouched.
                                        if(friendNotificationId.length() > 0 && friendNotificationId.charAt(friendNotificationId.length()-1)==','){
                                            friendNotificationId = friendNotificationId.substring(0, friendNotificationId.length()-1);
                                        }

                                        // Payload read by the receiving app. type add marks a
                                        // friend request, and chatId and messageId stay empty
                                        // because no chat exists yet.
                                        Map<String, String> data = new HashMap<>();
                                        data.put("friendUid", selectedFriendUid);
                                        data.put("friendAvatarUrl", userInfo.getPhotoURL());
                                        data.put("chatId", "");
                                        data.put("senderUid", userInfo.getUid());
                                        data.put("senderName", userInfo.getProfile().getName());
                                        data.put("messageId", "");
                                        data.put("pushNotificationId", friendNotificationId);
                                        data.put("type", "add");
                                        data.put("playId", userData.getDisplayName());

                                        data.put("lastActiveDate", String.valueOf(userData.getLastActiveDate()));
                                        data.put("statusMessage", userData.getProfile().getStatusMessage());

                                        data.put("phone", userData.getProfile().getPhone());

                                        try {
                                            JSONObject contents = new JSONObject();
                                            contents.put("en", userData.getProfile().getName() + " has requested you as friend.");
                                            JSONObject notification = new JSONObject();
                                            notification.put("contents", contents);
                                            notification.put("small_icon", iconName);
                                            notification.put("data", new JSONObject(data));
                                            notification.put("content_available", true);
                                            notification.put("include_player_ids", new JSONArray(friendIdsList));
                                            // postNotification is called without a response
                                            // handler, so delivery failures are not reported; only
                                            // errors while building the JSON reach the catch.
                                            OneSignal.postNotification(notification, null);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        // Completion is reported once the write succeeded, whether
                                        // or not the push could be built or sent.
                                        callback.onComplete();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            callback.onFailure(databaseError.getMessage());
                        }
                    });

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    callback.onFailure(databaseError.getMessage());
                }
            });
        } else {
            Log.d("test", "not found friend PlayID, search again.");
        }

    }

    /**
     * Lists users whose own friends node marks the current user as invited. sendFriendRequest
     * writes that value on the sender's side, so these are the users who sent the current user a
     * request. Each result takes its uid from the key and gets status invited, and the list
     * arrives once, after a single read.
     */
    public void loadInvitedFriends(final OrderListCallback callback) {
        final ArrayList<UserInfo> invitedFriendList = new ArrayList<>();
        invitedFriendList.clear();

        final FirebaseUser user = fetchCurrentUser();

        // orderByChild on friends/<uid>/status filters across the whole users node, so the cost of
        // this query grows with that node.
        rootDatabaseRef.child("users").orderByChild("friends/" + user.getUid() + "/status").equalTo("invited").addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        DataSnapshot invitedSnapshot = dataSnapshot;

                        for (DataSnapshot snapshot : invitedSnapshot.getChildren()) {
                            UserInfo info = snapshot.getValue(UserInfo.class);
                            info.setUid(snapshot.getKey());
                            info.setStatus("invited");
                            invitedFriendList.add(info);
                        }

                        callback.onOrderList(invitedFriendList);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        callback.onFailure(databaseError.getMessage());
                    }
                }
        );

    }

    /**
     * Mirror of loadInvitedFriends for status request: users whose entry for the current user is
     * request, meaning users the current user has sent a request to.
     */
    public void loadRequestedFriends(final OrderListCallback callback) {
        final ArrayList<UserInfo> requestFriendList = new ArrayList<>();
        requestFriendList.clear();

        final FirebaseUser user = fetchCurrentUser();

        rootDatabaseRef.child("users").orderByChild("friends/" + user.getUid() + "/status").equalTo("request").addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        DataSnapshot invitedSnapshot = dataSnapshot;

                        for (DataSnapshot snapshot : invitedSnapshot.getChildren()) {
                            UserInfo info = snapshot.getValue(UserInfo.class);
                            info.setUid(snapshot.getKey());
                            info.setStatus("request");
                            requestFriendList.add(info);
                        }

                        callback.onOrderList(requestFriendList);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        callback.onFailure(databaseError.getMessage());
                    }
                }
        );
    }

    /**
     * Loads the users the current user has blocked. These come from the current user's friend
     * entries whose block value is block, written by setFriendBlocked on the blocking side; then
     * each blocked user's profile is read. The callback fires once per profile with the growing
     * shared list, so three blocked users give three calls and only the last is complete. With
     * none, it is called once with an empty list.
     */
    public void loadBlockedFriends(final OrderListCallback callback) {

        blockedUserList.clear();

        final FirebaseUser user = fetchCurrentUser();

        rootDatabaseRef.child("users").child(user.getUid()).child("friends").orderByChild("block").equalTo("block").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    ArrayList<String> blockUserIds = new ArrayList<>();

                    for (DataSnapshot snapshot: dataSnapshot.getChildren()) {
                        // Each friend entry stores the other user's uid in its uid child, which
                        // BlockedUser maps.
                        blockUserIds.add(snapshot.getValue(BlockedUser.class).getUid());
                    }

                    for (int i = 0; i < blockUserIds.size(); i++) {

                        // The profile reads run asynchronously, so the list follows the order in
                        // which replies arrive, not the order of the ids.
                        rootDatabaseRef.child("users").child(blockUserIds.get(i)).addListenerForSingleValueEvent(new ValueEventListener() {

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                UserInfo info = dataSnapshot.getValue(UserInfo.class);
                                info.setUid(dataSnapshot.getKey());
                                blockedUserList.add(info);

                                callback.onOrderList(blockedUserList);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                callback.onFailure(databaseError.getMessage());
                            }
                        });
                    }

                } else {
                    callback.onOrderList(blockedUserList);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.onFailure(databaseError.getMessage());
            }
        });

    }

    /**
     * Accepts a pending request from friendUid. In one atomic update, both entries become accept,
     * share one new chat id and get zeroed badges. On success the caller is told at once, the
     * friend list listener is attached if no friends reference existed, and a push of type accept
     * goes to the friend's devices.
     */
    public void acceptFriendRequest(final String iconName, final String friendUid, final CompleteCallback callback) {
        final FirebaseUser user = fetchCurrentUser();
        // Captured before the write, so the attach below happens only when no friends node
        // reference existed at the start of the call.
        final boolean hasOldPath = friendsRef != null;

        // push().getKey() only generates a unique, time-ordered key locally; nothing is written at
        // the root.
        final String chatId = rootDatabaseRef.push().getKey();

        Map<String, Object> request = new HashMap<>();
        request.put("users/" + friendUid + "/friends/" + user.getUid() + "/status/", "accept");
        request.put("users/" + user.getUid() + "/friends/" + friendUid + "/status/", "accept");
        request.put("users/" + friendUid + "/friends/" + user.getUid() + "/chatId/", chatId);
        request.put("users/" + user.getUid() + "/friends/" + friendUid + "/chatId/", chatId);
        // badge and friendBadge are stored as strings, matching what sendChatMessage and
        // listenChatMessages write.
        request.put("users/" + friendUid + "/friends/" + user.getUid() + "/badge/", "0");
        request.put("users/" + friendUid + "/friends/" + user.getUid() + "/friendBadge/", "0");
        request.put("users/" + user.getUid() + "/friends/" + friendUid + "/badge/", "0");
        request.put("users/" + user.getUid() + "/friends/" + friendUid + "/friendBadge/", "0");

        rootDatabaseRef.updateChildren(request, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    callback.onFailure(databaseError.getMessage());
                } else {
                    // The caller is told before the push is sent. Errors in the later reads still
                    // go to onFailure, so a caller can receive onFailure after onComplete.
                    callback.onComplete();
                    if (!hasOldPath) {
                        friendsRef = rootDatabaseRef.child("users").child(user.getUid()).child("friends");
                        // Reuses the listener built by listenFriendList, which must have run
                        // earlier for friendsChildListener to exist.
                        friendsRef.addChildEventListener(friendsChildListener);
                    }

                    rootDatabaseRef.child("users").child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            final UserData userData = snapshot.getValue(UserData.class);
                            final UserInfo userInfo = snapshot.getValue(UserInfo.class);
                            userInfo.setUid(user.getUid());

                            com.google.gson.Gson gson = new com.google.gson.Gson();

                            gson.toJson(userInfo);

                            // load the friend's OneSignal ids
                            rootDatabaseRef.child("users").child(friendUid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    // The friend's push ids come from a fresh read, not from any
                                    // cached UserInfo.
                                    final UserInfo friendInfo = snapshot.getValue(UserInfo.class);

                                    ArrayList<String> friendIdsList = new ArrayList<>();
                                    if (friendInfo.getOnesignalId() != null) {

                                        final Map<String, String> playerIds = new HashMap<>();
                                        playerIds.putAll(friendInfo.getOnesignalId());
                                        String friendPlayerId = "";
                                        for (String key : playerIds.keySet()) {
                                            friendPlayerId = playerIds.get(key);
                                            friendIdsList.add(friendPlayerId);
                                        }
                                    }

                                    String userPlayerId = "";
                                    String userNotificationId = "";
                                    if (userData.getOnesignalId() != null) {
                                        final Map<String, String> userPlayerIds = new HashMap<>();
                                        userPlayerIds.putAll(userData.getOnesignalId());
                                        for (String key : userPlayerIds.keySet()) {
                                            userPlayerId = userPlayerIds.get(key);
                                            userNotificationId = userNotificationId + userPlayerId + ",";
                                        }
                                    }

                                    if(userNotificationId.length() > 0 && userNotificationId.charAt(userNotificationId.length()-1)==','){
                                        userNotificationId = userNotificationId.substring(0, userNotificationId.length()-1);
                                    }


                                    Map<String, String> data = new HashMap<>();
                                    data.put("friendUid", friendUid);
                                    data.put("friendAvatarUrl", userData.getPhotoURL());
                                    data.put("chatId", chatId);
                                    data.put("senderUid", user.getUid());
                                    data.put("senderName", userData.getProfile().getName());
                                    data.put("messageId", "");
                                    data.put("pushNotificationId", userNotificationId);
                                    // type accept together with the shared chatId lets the
                                    // receiving app open the new chat.
                                    data.put("type", "accept");
                                    data.put("playId", userData.getDisplayName());

                                    data.put("lastActiveDate", String.valueOf(userData.getLastActiveDate()));
                                    data.put("statusMessage", userData.getProfile().getStatusMessage());

                                    data.put("phone", userData.getProfile().getPhone());

                                    try {
                                        JSONObject contents = new JSONObject();
                                        contents.put("en", userData.getProfile().getName() + " accepted your friend request.");
                                        JSONObject notification = new JSONObject();
                                        notification.put("contents", contents);
                                        notification.put("small_icon", iconName);
                                        notification.put("data", new JSONObject(data));
                                        notification.put("content_available", true);
                                        notification.put("include_player_ids", new JSONArray(friendIdsList));
                                        OneSignal.postNotification(notification, null);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    callback.onFailure(databaseError.getMessage());
                                }
                            });
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            callback.onFailure(databaseError.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes both friend entries at once by writing null to each path, so friends listeners on
     * both users' nodes see onChildRemoved. Only the paths matter, not the status, so pending
     * entries are removed the same way as accepted ones.
     */
    public void removeFriend(final String friendUid, final CompleteCallback callback) {

        final FirebaseUser user = fetchCurrentUser();

        Map<String, Object> update = new HashMap<>();
        update.put("users/" + friendUid + "/friends/" + user.getUid(), null);
        update.put("users/" + user.getUid() + "/friends/" + friendUid, null);

        rootDatabaseRef.updateChildren(update, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    callback.onFailure(databaseError.getMessage());
                } else {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Blocks or unblocks in one update. The blocker's entry gets block and the other user's entry
     * gets blocked; unblocking writes unblock to both. loadBlockedFriends looks for block,
     * searchFriendByPlayId looks for blocked, and listenFriendList drops entries carrying either
     * value.
     */
    public void setFriendBlocked(final UserInfo info, final boolean blocked, final LoadCallback callback) {

        final FirebaseUser user = fetchCurrentUser();

        Map<String, Object> request = new HashMap<>();
        request.put("users/" + user.getUid() + "/friends/" + info.getUid() + "/block/", (blocked) ? "block" : "unblock");
        request.put("users/" + info.getUid() + "/friends/" + user.getUid() + "/block/", (blocked) ? "blocked" : "unblock");

        rootDatabaseRef.updateChildren(request, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    callback.onFailure(databaseError.getMessage());
                } else {
                    callback.onLoad();
                }
            }
        });
    }

    /**
     * Keeps friendList in step with the current user's friends node. onChildAdded only logs, so
     * existing entries do not enter the list when the listener attaches. An entry is added,
     * replaced or dropped when its node changes, for example on accept, on a badge write, or on a
     * chatUpdate from sendChatMessage. Each change reloads the friend's profile, merges in the
     * entry fields, resorts the list and delivers it whole.
     */
    public void listenFriendList(final OrderListCallback callback) {
        final FirebaseUser user = fetchCurrentUser();

        DatabaseReference myFriendsReference = rootDatabaseRef.child("users").child(user.getUid()).child("friends");

        friendsRef = myFriendsReference;

        // Stored in a field so stopListeningFriends and acceptFriendRequest can reach this same
        // instance.
        friendsChildListener = new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                Log.d("test", "debug");
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                DataSnapshot snapshot = dataSnapshot;

                String uid = "";
                boolean accept = false;
                String chatId = "";
                String badge = "0";
                String friendBadge = "0";
                String block = "unblock";
                long chatUpdate = 0;

                // Children arrive in key order, so status is seen before uid. uid is taken only
                // after status accept has been seen; any other status leaves uid empty, and the
                // change is ignored.
                for (DataSnapshot keySnap : snapshot.getChildren()) {
                    if (keySnap.getKey().equals("status") && keySnap.getValue().equals("accept")) {
                        accept = true;
                    } else if (keySnap.getKey().equals("uid") && accept) {
                        uid = keySnap.getValue(String.class);
                    } else if (keySnap.getKey().equals("chatId")) {
                        chatId = keySnap.getValue(String.class);
                    } else if (keySnap.getKey().equals("badge")) {
                        badge = keySnap.getValue(String.class);
                    } else if (keySnap.getKey().equals("friendBadge")) {
                        friendBadge = keySnap.getValue(String.class);
                    } else if (keySnap.getKey().equals("block")) {
                        block = keySnap.getValue(String.class);
                    } else if (keySnap.getKey().equals("chatUpdate")) {
                        // sendChatMessage stores chatUpdate as seconds; it is read here as a long.
                        chatUpdate = keySnap.getValue(long.class);
                    }
                }
                if (!uid.equals("")) {
                    final String finalChatId = chatId;
                    final String finalBadge = badge;
                    final String finalFriendBadge = friendBadge;
                    final String finalBlock = block;
                    final long finalChatUpdate = chatUpdate;
                    rootDatabaseRef.child("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            UserInfo snap = dataSnapshot.getValue(UserInfo.class);
                            snap.setUid(dataSnapshot.getKey());
                            snap.setStatus("accept");
                            snap.setChatId(finalChatId);
                            snap.setBadge(finalBadge);
                            snap.setFriendBadge(finalFriendBadge);
                            snap.setBlock(finalBlock);
                            snap.setChatUpdate(finalChatUpdate);

                            boolean newItem = true;

                            // An existing friend is replaced when unblocked and removed when
                            // marked block or blocked. An unknown friend is added only when the
                            // value is exactly unblock, so a new blocked entry never appears.
                            for (int i = 0; i < friendList.size(); i++) {
                                UserInfo userInfo = friendList.get(i);
                                if (userInfo.getUid().equals(snap.getUid())) {
                                    if (!snap.getBlock().equals("block") && !snap.getBlock().equals("blocked")) {
                                        friendList.set(i, snap);
                                    } else {
                                        friendList.remove(i);
                                    }
                                    newItem = false;
                                    break;
                                }

                            }

                            if (newItem) {
                                if (snap.getBlock().equals("unblock")) {
                                    friendList.add(snap);
                                }
                            }

                            // Sorts newest chatUpdate first. For example, o1 with 100 and o2 with
                            // 200 gives 1, which places o1 after o2. The seconds value is passed
                            // to Date as milliseconds, which does not change the relative order.
                            Collections.sort(friendList, new Comparator<UserInfo>() {
                                @Override
                                public int compare(UserInfo o1, UserInfo o2) {
                                    return compareByChatUpdate(o1, o2);
                                }

                                public int compareByChatUpdate(UserInfo lhs, UserInfo rhs) {
                                    Date dateLhs = new Date(lhs.getChatUpdate());
                                    Date dateRhs = new Date(rhs.getChatUpdate());

                                    return dateRhs.after(dateLhs) ? 1 : dateRhs.before(dateLhs) ? -1 : 0;
                                }
                            });
                            callback.onOrderList(friendList);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            callback.onFailure(databaseError.getMessage());
                        }
                    });
                }

            }

            // Removes the friend whose entry disappeared. The profile is read only to get the uid,
            // which equals the removed key.
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

                final String removeUid = dataSnapshot.getKey();

                rootDatabaseRef.child("users").child(removeUid).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        UserInfo snap = dataSnapshot.getValue(UserInfo.class);
                        snap.setUid(dataSnapshot.getKey());

                        for (int i = 0; i < friendList.size(); i++) {
                            UserInfo userInfo = friendList.get(i);
                            if (userInfo.getUid().equals(snap.getUid())) {
                                friendList.remove(i);
                                break;
                            }
                        }
                        callback.onOrderList(friendList);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        callback.onFailure(databaseError.getMessage());
                    }
                });
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                Log.d("test", "debug");

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.onFailure(databaseError.getMessage());
            }
        };

        myFriendsReference.addChildEventListener(friendsChildListener);
    }

    /**
     * Tracks pending requests on the current user's friends node in two lists that belong to this
     * call only. request entries (someone asked the current user) go to onListLoaded; invited
     * entries (the current user asked someone) go to onListUpdated. Accepting removes the user
     * from both lists, and deleting an entry removes it from the list its last status belongs to.
     */
    public void listenFriendRequests(final ListCallback callback) {

        // The lists are created on each call and captured by the listener, so each call starts
        // empty and runs independently of earlier ones.
        final ArrayList<UserInfo> requestFriendList = new ArrayList<>();
        final ArrayList<UserInfo> invitedFriendList = new ArrayList<>();

        final FirebaseUser user = fetchCurrentUser();

        DatabaseReference myFriendsReference = rootDatabaseRef.child("users").child(user.getUid()).child("friends");

        friendsEventRef = myFriendsReference;

        friendsRequestListener = new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                DataSnapshot snapshot = dataSnapshot;

                // onChildAdded also fires once for each entry already present when the listener
                // attaches, so the initial state is built here.
                for (DataSnapshot keySnap : snapshot.getChildren()) {
                    if (keySnap.getKey().equals("status") && keySnap.getValue().equals("request")) {
                        rootDatabaseRef.child("users").child(dataSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                UserInfo info = snapshot.getValue(UserInfo.class);
                                info.setUid(snapshot.getKey());
                                info.setStatus("request");

                                boolean newItem = true;

                                for (int i = 0; i < requestFriendList.size(); i++) {
                                    UserInfo userInfo = requestFriendList.get(i);
                                    if (userInfo.getUid().equals(info.getUid())) {
                                        newItem = false;
                                        break;
                                    }
                                }

                                // Incoming requests are deduplicated by uid; invited entries below
                                // are appended without that check.
                                if (newItem) requestFriendList.add(info);

                                callback.onListLoaded(requestFriendList);


                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                callback.onFailure(databaseError.getMessage());
                            }
                        });
                    } else if (keySnap.getKey().equals("status") && keySnap.getValue().equals("invited")) {
                        rootDatabaseRef.child("users").child(dataSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                UserInfo info = snapshot.getValue(UserInfo.class);
                                info.setUid(snapshot.getKey());
                                info.setStatus("invited");
                                invitedFriendList.add(info);

                                callback.onListUpdated(invitedFriendList);

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                callback.onFailure(databaseError.getMessage());
                            }
                        });
                    }
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                DataSnapshot snapshot = dataSnapshot;

                for (DataSnapshot keySnap : snapshot.getChildren()) {
                    // A status change to accept removes that user from whichever pending list
                    // holds them.
                    if (keySnap.getKey().equals("status") && keySnap.getValue().equals("accept")) {
                        rootDatabaseRef.child("users").child(dataSnapshot.getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                for (int i = 0; i < requestFriendList.size(); i++) {
                                    UserInfo info = requestFriendList.get(i);
                                    if (info.getUid().equals(snapshot.getKey())) {
                                        requestFriendList.remove(i);
                                        callback.onListLoaded(requestFriendList);
                                    }
                                }
                                for (int i = 0; i < invitedFriendList.size(); i++) {
                                    UserInfo info = invitedFriendList.get(i);
                                    if (info.getUid().equals(snapshot.getKey())) {
                                        invitedFriendList.remove(i);
                                        callback.onListUpdated(invitedFriendList);
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                callback.onFailure(databaseError.getMessage());
                            }
                        });
                    }
                }
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d("test", "debug");

                String removeUid = dataSnapshot.getKey();

                DataSnapshot snapshot = dataSnapshot;

                // The removed snapshot still carries its last status, which decides which list to
                // update.
                boolean hasInvited = false;

                for (DataSnapshot keySnap : snapshot.getChildren()) {
                    if (keySnap.getKey().equals("status") && keySnap.getValue().equals("invited")) {
                        hasInvited = true;
                        break;
                    }
                }

                if (!hasInvited) {

                    rootDatabaseRef.child("users").child(removeUid).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            UserInfo snap = dataSnapshot.getValue(UserInfo.class);
                            snap.setUid(dataSnapshot.getKey());

                            for (int i = 0; i < requestFriendList.size(); i++) {
                                UserInfo userInfo = requestFriendList.get(i);
                                if (userInfo.getUid().equals(snap.getUid())) {
                                    requestFriendList.remove(i);
                                    break;
                                }
                            }
                            callback.onListLoaded(requestFriendList);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            callback.onFailure(databaseError.getMessage());
                        }
                    });
                } else {
                    rootDatabaseRef.child("users").child(removeUid).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            UserInfo snap = dataSnapshot.getValue(UserInfo.class);
                            snap.setUid(dataSnapshot.getKey());

                            for (int i = 0; i < invitedFriendList.size(); i++) {
                                UserInfo userInfo = invitedFriendList.get(i);
                                if (userInfo.getUid().equals(snap.getUid())) {
                                    invitedFriendList.remove(i);
                                    break;
                                }
                            }
                            callback.onListUpdated(invitedFriendList);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            callback.onFailure(databaseError.getMessage());
                        }
                    });
                }

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.onFailure(databaseError.getMessage());
            }
        };

        myFriendsReference.addChildEventListener(friendsRequestListener);

    }

    /**
     * Removes only friendsChildListener. friendsRef keeps its value, so acceptFriendRequest
     * afterwards sees the path as already set and does not reattach the listener.
     */
    public void stopListeningFriends() {
        if (friendsRef != null) {
            friendsRef.removeEventListener(friendsChildListener);
        }
    }

    /**
     * Marks the signed-in user online and stamps lastActiveDate in seconds. It does nothing when
     * nobody is signed in, and write errors are only logged.
     */
    public void setOnline() {
        FirebaseUser user = fetchCurrentUser();
        if (user != null) {
            Map<String, Object> request = new HashMap<>();
            request.put("users/" + user.getUid() + "/online/", true);
            request.put("users/" + user.getUid() + "/lastActiveDate/", getUnixTimeSeconds());

            rootDatabaseRef.updateChildren(request, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        Log.d("test", databaseError.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Counterpart of setOnline that writes online false, with the same no-user and error handling.
     */
    public void setOffline() {
        FirebaseUser user = fetchCurrentUser();
        if (user != null) {
            Map<String, Object> request = new HashMap<>();
            request.put("users/" + user.getUid() + "/online/", false);
            request.put("users/" + user.getUid() + "/lastActiveDate/", getUnixTimeSeconds());

            rootDatabaseRef.updateChildren(request, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError != null) {
                        Log.d("test", databaseError.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Ends the local session and marks the user offline. The preferences are cleared first,
     * whatever happens next. With a Firebase user, online becomes false, lastActiveDate is
     * stamped, and this device's push id under onesignalId/<androidId> is deleted so the device
     * stops receiving pushes. Without a user it reports User is null.
     */
    public void setUserOffline(Context context, final RefreshCallback callback){

        final PlayPassPreferences userSession = new PlayPassPreferences(context);
        userSession.clearGameMobileId();
        userSession.clearUserProfile();
        userSession.clearAll();

        FirebaseUser user = fetchCurrentUser();



        String androidId = WelriRia.getInstance().getAndroidId(context);

        if(user != null) {
            Log.d(Constants.logTag, "I'm setUserOfflineStatus and User not null with udid ; " + androidId);
            final Map<String, Object> updateObject = new HashMap<>();
            updateObject.put("users/" + user.getUid() + "/online/", false);
            updateObject.put("users/" + user.getUid() + "/lastActiveDate/", getUnixTimeSeconds());
            // Writing null deletes the key. Push ids are keyed by Android id, one per device.
            updateObject.put("users/" + user.getUid() + "/onesignalId/" + androidId, null);

            rootDatabaseRef.updateChildren(updateObject, new DatabaseReference.CompletionListener() {

                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                    if (databaseError != null) {
                        callback.onFailure(databaseError.getMessage());
                    }else{
                        callback.onRefresh();
                    }

                }
            });

        }else{
            Log.d(Constants.logTag, "I'm setUserOfflineStatus and User is null ");
            callback.onFailure("User is null");
        }
    }

    /**
     * Reads a friend's full record and removes the push id map before handing it out, so callers
     * get profile data without device ids.
     */
    public void getFriendDetails(UserInfo info, final OrderCallback callback) {

        rootDatabaseRef.child("users").child(info.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                UserData snap = dataSnapshot.getValue(UserData.class);
                snap.setOnesignalId(null);
                callback.onOrder(snap);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.onFailure(databaseError.getMessage());
            }
        });

    }

    /**
     * Sends a chat message to the friend described by info. It generates a message key, reads the
     * sender's name, then writes the message fields and both users' badge and chatUpdate values in
     * one update. After that it sends a push, with the sender's name as heading and the text as
     * body, to the friend's devices. Nothing is returned to the caller, and read failures are
     * silent.
     */
    public void sendChatMessage(final String message, final String iconName, final UserInfo info) {

        final FirebaseUser user = fetchCurrentUser();

        // push().getKey() creates a time-ordered key locally, so messages under message/<chatId>
        // sort by send time.
        final String chatKey = rootDatabaseRef.child("message").child(info.getChatId()).push().getKey();
        // One timestamp in seconds is used for createDate, updateDate and both chatUpdate values.
        final long date = getUnixTimeSeconds();

        rootDatabaseRef.child("users").child(user.getUid()).child("profile").child("name").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final String name = dataSnapshot.getValue(String.class);

                Map<String, Object> request = new HashMap<>();

                request.put("message/" + info.getChatId() + "/" + chatKey + "/chatId/", info.getChatId());
                request.put("message/" + info.getChatId() + "/" + chatKey + "/createDate/", date);
                request.put("message/" + info.getChatId() + "/" + chatKey + "/message/", message);
                request.put("message/" + info.getChatId() + "/" + chatKey + "/senderId", user.getUid());
                request.put("message/" + info.getChatId() + "/" + chatKey + "/senderName/", name);
                request.put("message/" + info.getChatId() + "/" + chatKey + "/status/", "Send");
                request.put("message/" + info.getChatId() + "/" + chatKey + "/updateDate/", date);
                // Both chatUpdate writes fire onChildChanged for any listenFriendList attached to
                // either user's node, and that resort moves this chat to the top. The badge values
                // are copied from info as given.
                request.put("users/" + user.getUid() + "/friends/" + info.getUid() + "/badge/", info.getBadge());
                request.put("users/" + user.getUid() + "/friends/" + info.getUid() + "/chatUpdate/", date);

                request.put("users/" + info.getUid() + "/friends/" + user.getUid() + "/friendBadge/", info.getBadge());
                request.put("users/" + info.getUid() + "/friends/" + user.getUid() + "/chatUpdate/", date);

                rootDatabaseRef.updateChildren(request, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                        if (databaseError == null) {
                            rootDatabaseRef.child("users").child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    final UserData userData = dataSnapshot.getValue(UserData.class);

                                    // collect the friend's OneSignal ids for the push notification
                                    String opponentPlayerId = "";
                                    ArrayList<String> opponentIdsList = new ArrayList<>();
                                    // The friend's push ids come from the info object passed in,
                                    // so that object must carry its onesignalId map for the push
                                    // to reach anyone.
                                    if (info.getOnesignalId() != null) {
                                        final Map<String, String> playerIds = new HashMap<>();
                                        playerIds.putAll(info.getOnesignalId());
                                        for (String key : playerIds.keySet()) {
                                            opponentPlayerId = playerIds.get(key);
                                            opponentIdsList.add(opponentPlayerId);
                                        }
                                    }

                                    String userId = "";
                                    String userNotificationId = "";
                                    if (userData.getOnesignalId() != null) {
                                        final Map<String, String> userPlayerIds = new HashMap<>();
                                        userPlayerIds.putAll(userData.getOnesignalId());

                                        for (String key : userPlayerIds.keySet()) {
                                            userId = userPlayerIds.get(key);
                                            userNotificationId = userNotificationId + userId + ",";
                                        }
                                    }

                                    if(userNotificationId.length() > 0 && userNotificationId.charAt(userNotificationId.length()-1)==','){
                                        userNotificationId = userNotificationId.substring(0, userNotificationId.length()-1);
                                    }

                                    Map<String, String> data = new HashMap<>();
                                    data.put("friendUid", info.getUid());
                                    data.put("friendAvatarUrl", userData.getPhotoURL());
                                    data.put("chatId", info.getChatId());
                                    // The key of the snapshot just read is the sender's own uid.
                                    data.put("senderUid", dataSnapshot.getKey());
                                    data.put("senderName", userData.getProfile().getName());
                                    data.put("messageId", chatKey);
                                    data.put("pushNotificationId", userNotificationId);
                                    data.put("type", "chat");
                                    data.put("playId", userData.getDisplayName());

                                    data.put("lastActiveDate", String.valueOf(userData.getLastActiveDate()));
                                    data.put("statusMessage", userData.getProfile().getStatusMessage());

                                    data.put("phone", userData.getProfile().getPhone());

                                    try {
                                        JSONObject contents = new JSONObject();
                                        contents.put("en", message);
                                        JSONObject headings = new JSONObject();
                                        headings.put("en", name);
                                        JSONObject notification = new JSONObject();
                                        notification.put("contents", contents);
                                        notification.put("headings", headings);
                                        notification.put("small_icon", iconName);
                                        notification.put("data", new JSONObject(data));
                                        notification.put("content_available", true);
                                        notification.put("include_player_ids", new JSONArray(opponentIdsList));
                                        OneSignal.postNotification(notification, null);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });


                        }

                    }
                });

            }



            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Deletes one message by writing null; a running listenChatMessages listener receives this
     * through onChildRemoved.
     */
    public void deleteChatMessage(final UserInfo info, String messageId) {

        rootDatabaseRef.child("message").child(info.getChatId()).child(messageId).setValue(null);

    }

    /**
     * Reads the whole chat once, in key order (which is send order), and returns it. Messages from
     * the friend that are not yet Read get their status set to Read in the database, but the
     * returned objects keep the status they were read with.
     */
    public void loadChatMessages(final UserInfo info, final ItemListCallback callback) {

        final ArrayList<ChatMessage> messages = new ArrayList<>();

        rootDatabaseRef.child("message").child(info.getChatId()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Log.d("test", "debug");

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {

                    ChatMessage message = snapshot.getValue(ChatMessage.class);
                    message.setMessageId(snapshot.getKey());

                    if (message.getSenderId().equals(info.getUid()) && !message.getStatus().equals("Read")) {
                        rootDatabaseRef.child("message").child(info.getChatId()).child(message.getMessageId()).child("status").setValue("Read");
                    }

                    messages.add(message);

                }

                callback.onItemList(messages);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.onFailure(databaseError.getMessage());
            }
        });

    }

    /**
     * Streams a chat: existing messages arrive first through onChildAdded, then new ones. Each
     * message from the friend is marked Read, and both badge counters between the two users are
     * reset to 0. A changed message is delivered through the callback's onRemoved and a deleted
     * message through onUpdated, so ItemCallback implementations must handle them that way.
     */
    public void listenChatMessages(final UserInfo info, final ItemCallback callback) {

        chatMessagesRef = rootDatabaseRef.child("message").child(info.getChatId());

        chatMessageListener = new ChildEventListener() {

            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                final ChatMessage message = dataSnapshot.getValue(ChatMessage.class);
                message.setMessageId(dataSnapshot.getKey());

                if (message.getSenderId().equals(info.getUid())) {

                    // When the status was not already Read, this write changes the child, so the
                    // same message comes back through onChildChanged and therefore through
                    // callback.onRemoved.
                    rootDatabaseRef.child("message").child(info.getChatId()).child(message.getMessageId()).child("status").setValue("Read");

                    // Uses the cached currentUser, which must be set before listening.
                    rootDatabaseRef.child("users").child(currentUser.getUid()).child("friends").child(info.getUid()).child("friendBadge").setValue("0");

                    rootDatabaseRef.child("users").child(info.getUid()).child("friends").child(currentUser.getUid()).child("badge").setValue("0");

                }

                callback.onAdded(message);

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                final ChatMessage message = dataSnapshot.getValue(ChatMessage.class);
                message.setMessageId(dataSnapshot.getKey());

                callback.onRemoved(message);

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                final ChatMessage message = dataSnapshot.getValue(ChatMessage.class);
                message.setMessageId(dataSnapshot.getKey());

                callback.onUpdated(message);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                return;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.onFailure(databaseError.getMessage());
            }
        };

        chatMessagesRef.addChildEventListener(chatMessageListener);

    }

    /**
     * Writes the current user's typing flag under typing/<chatId>/<uid>, the path the friend's
     * listenTypingStatus reads. The outcome is only logged.
     */
    public void setTypingStatus(final UserInfo info, final boolean status) {
        FirebaseUser user = fetchCurrentUser();

        rootDatabaseRef.child("typing").child(info.getChatId()).child(user.getUid()).setValue(Boolean.valueOf(status)).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                Log.d("test", exception.toString());
            }
        }).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                Log.d("test", "debug");
            }
        });
    }

    /**
     * Watches the friend's typing flag continuously. The callback fires on each change that has a
     * non-null boolean and never fires while the flag is absent.
     */
    public void listenTypingStatus(final UserInfo info, final FlagCallback callback) {

        typingRef = rootDatabaseRef.child("typing").child(info.getChatId()).child(info.getUid());

        typingListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DataSnapshot snapshot = dataSnapshot;
                // The key check always matches, because the reference ends in the friend's uid;
                // the null check skips a missing flag.
                if (snapshot.getKey().equals(info.getUid()) && snapshot.getValue(boolean.class) != null) {
                    callback.onFlag(snapshot.getValue(boolean.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

                callback.onFailure(databaseError.getMessage());
            }
        };

        typingRef.addValueEventListener(typingListener);

    }

    /**
     * Detaches only the chat message listener. A typing listener added by listenTypingStatus stays
     * attached.
     */
    public void stopListeningChat() {
        if (chatMessagesRef != null) {
            chatMessagesRef.removeEventListener(chatMessageListener);
        }
    }

    /**
     * Guest sign-in. It signs in anonymously with Firebase and, on success, registers the guest
     * with the backend through guestLogin, using the Android id as appKey; that ends in
     * callback.onPair or onFailure. Failures show a toast and report the exception message.
     */
    public void signInAnonymously(final Activity activity, final String partnerCode, final String serviceId, final PairCallback callback) {


        try{

            if (firebaseAuth == null) {
                firebaseAuth = FirebaseAuth.getInstance();
            }

            // Passing the activity ties the completion listener to it; the Tasks API drops the
            // listener when that activity stops.
            firebaseAuth.signInAnonymously().addOnCompleteListener(activity, new com.google.android.gms.tasks.OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<AuthResult> task) {

                    Log.d("test", "signInAnonymously:onComplete:" + task.isSuccessful());

                    if (!task.isSuccessful()) {
                        Log.w(Constants.logTag, "Firebase - signInAnonymously (Failure)", task.getException());
                        Toast.makeText(activity, "Authentication failed. Please try agian.",
                                Toast.LENGTH_SHORT).show();
                        callback.onFailure(task.getException().getMessage());

                    }else{

                        String appKey = WelriRia.getInstance().getAndroidId(activity);

                        guestLogin(activity, partnerCode, serviceId, appKey, callback);

                    }

                }
            }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Toast.makeText(activity, "Authentication failed. Please try agian.",
                            Toast.LENGTH_SHORT).show();
                    callback.onFailure(exception.getMessage());
                }
            });

        } catch (Exception exception) {
            exception.printStackTrace();
            Toast.makeText(activity, "Authentication failed. Please try agian.",
                    Toast.LENGTH_SHORT).show();
            callback.onFailure(exception.getMessage());
        }

    }

    /**
     * Gets a Google id token silently, with no UI, for a user already signed in on this device.
     * The options request an id token for the web_client_id_2 client and the email, and the
     * activity manages the client automatically. A cached result is answered right away, otherwise
     * once the pending result completes; either way, a missing account reports the status message.
     */
    public void signInWithGoogle(final Context context, final AppCompatActivity activity, final ResultCallback callback) {
        // first prepare on google options
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(context.getResources().getString(R.string.web_client_id_2)).requestEmail().build();

        GoogleApiClient googleApiClient = null;
        try {
            // enableAutoManage ties connecting and disconnecting to the activity's lifecycle and
            // needs a FragmentActivity, which AppCompatActivity is. The connection failure
            // listener does nothing.
            googleApiClient = new GoogleApiClient.Builder(context).addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions).enableAutoManage(activity, new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                }
            }).build();
        } catch (Exception ex) {
            callback.onFailure(ex.getMessage());
        }

        // second get the account and token for sign in
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(googleApiClient);

        // isDone is true when a valid cached sign-in exists, so the token is available straight
        // away.
        if (opr.isDone()) {
            // first check if it's already logined
            GoogleSignInResult googleSignInResult = opr.get();


            GoogleSignInAccount googleSignInAccount = googleSignInResult.getSignInAccount();

            if (googleSignInAccount != null) {
                String token = googleSignInAccount.getIdToken();
                callback.onSuccess(token);
            } else {
                callback.onFailure(googleSignInResult.getStatus().getStatusMessage());
            }


        } else {


            opr.setResultCallback(new com.google.android.gms.common.api.ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {

                    if (googleSignInResult.getSignInAccount() != null) {

                        String token = googleSignInResult.getSignInAccount().getIdToken();
                        callback.onSuccess(token);

                    } else {

                        callback.onFailure(googleSignInResult.getStatus().getStatusMessage());

                    }


                }
            });


        }

    }

    /**
     * Token-or-error callback used by signInWithGoogle and by the GOOGLE branch of
     * sendLoginResultToGame.
     */
    public interface ResultCallback {
        void onSuccess(String token);

        void onFailure(String errorMessage);
    }

    /**
     * Asks Firebase to email a password reset link. The completion listener reports success only
     * when the task succeeded, and the failure listener reports failures with the exception text.
     */
    public void sendPasswordResetEmail(String email, final CompletionCallback callback) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.sendPasswordResetEmail(email).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("test", "Email sent.");
                    callback.onSuccess();
                }
            }
        }).addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d("test", e.toString());
                callback.onFailure(e.toString());
            }
        });
    }

    /**
     * If an email is waiting for verification, asks the register server about it. A Result of
     * exactly 14001 clears the waiting email; any other value opens VerifyEmailActivity for that
     * email. The request carries only the email, with no access key. Nothing is reported back, and
     * errors are only logged.
     */
    public void checkEmailVerification(final Context context) {

        if (userSession.isEmailWaitingForVerify()) {
            Log.d(Constants.logTag, "Have Email Waitting for verify");

            final String emailForVerify = userSession.getEmailWaitingForVerify();
            String checkEmailUrl = (Constants.sslEnabled) ? Constants.registerUrl + Constants.checkEmailApi :  Constants.backupRegisterUrl + Constants.checkEmailApi;
            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
            linkedHashMap.put(Constants.keyEmail, emailForVerify);
            List<org.apache.http.NameValuePair> requestParams = WelriRia.getInstance().toNameValuePairs(linkedHashMap);


            WelriRia.getInstance().getClient().execute(checkEmailUrl, requestParams, new HttpRequest.Callback() {
                @Override
                public void onSuccess(com.google.gson.JsonObject result) {
                    Log.d(Constants.logTag, "Check Verify Email with " + result.toString());
                    Log.d(Constants.logTag, "Check Verify email from API : " + result.get("Result").getAsString());

                    if (result.get("Result").getAsString().equals("14001")) {
                        userSession.clearEmailWaitingForVerify();

                    }else{
                        // Started without NEW_TASK, so the context passed to
                        // checkEmailVerification should be an Activity.
                        Intent intent = new Intent(context, VerifyEmailActivity.class);
                        intent.putExtra("email", emailForVerify);
                        context.startActivity(intent);
                    }

                }


                @Override
                public void onError(String errorMessage) {
                    super.onError(errorMessage);
                    Log.d(Constants.logTag, "Check Verify Email (onFailure) with " + errorMessage);
                }

            });


        }

    }


    // Environment Check
    public boolean isDifferentApp(Context context) {
        // Returns false when the host app's package name equals Constants.mobileAppPackageName,
        // and true for any other package.
        boolean result;
        // this code for check which app launch is sdk including this code
        if (context.getApplicationContext().getPackageName().equals(Constants.mobileAppPackageName)) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Current time in whole seconds since the epoch, truncated; for example, 12,999 ms gives 12.
     * The timestamps this class writes to the database use this unit.
     */
    public long getUnixTimeSeconds() {
        return (Calendar.getInstance().getTimeInMillis() / 1000L);
    }
}
