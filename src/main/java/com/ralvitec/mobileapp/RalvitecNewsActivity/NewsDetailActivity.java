/*
 * Shows one news item, passed in as JSON in the "news" extra, inside a WebView and lets the user
 * like, favorite, set a reminder for and share it. Those choices are kept in local stores, and
 * like and share counts are pushed to a web API. onCreate parses the item, fills gaps from
 * alternate JSON keys, then runs initViews before setupViews, because setupViews reads the stores,
 * context and like views that initViews creates. When the "event" extra is set, it also drives a
 * two-step event: after joining, step one shares the link and redeems an item code, and step two
 * shares a photo, each step's availability held in a view tag. Both steps finish through one
 * pending ActionCallback slot that later share, dialog and HTTP callbacks read, and every HTTP
 * call goes through one AsyncHttpClient, with showProgress and dismissProgress bracketing the
 * blocking ones.
 */
package com.ralvitec.mobileapp.RalvitecNewsActivity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ClientCertRequest;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import cz.msebera.android.httpclient.Header;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralvitec.mobileapp.MainTabActivity;
import com.ralvitec.mobileapp.R;
import com.ralvitec.mobileapp.Utils.CoachMarkView;
import com.ralvitec.mobileapp.Utils.FavoriteNewsManager;
import com.ralvitec.mobileapp.Utils.HtmlUtils;
import com.ralvitec.mobileapp.Utils.NewsStorage;
import com.ralvitec.mobileapp.Utils.PreferenceStore;
import com.ralvitec.mobileapp.feed.MyFeedFragment;
import com.ralvitec.mobileapp.model.GameListResponse;
import com.ralvitec.mobileapp.model.NewsItem;
import com.ralvitec.mobileapp.model.NewsLike;
import com.ralvitec.mobileapp.model.NewsReminder;
import com.ralvitec.mobileapp.model.NewsResponse;
import com.ralvitec.mobileapp.model.ShareResponse;
import com.ralvitec.mobileapp.news.EventFragment2;
import com.ralvitec.mobileapp.news.FavoriteFragment;
import com.ralvitec.mobileapp.news.ReminderFragment;
import com.welriria.android.PlayPassPreferences;
import com.welriria.android.ProfileActivity;
import com.welriria.android.SdkManager;
import com.welriria.model.UserData;
import com.welriria.network.WelriRia;

import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Detail screen whose results, sent back by finishWithResult or onBackPressed, carry the news id
 * so the opener can update its copy of the item.
 */
public class NewsDetailActivity extends AppCompatActivity {

    /**
     * Receives Facebook share results; onActivityResult forwards every result here, which is how
     * the callbacks registered on shareDialog and eventShareDialog get called.
     */
    public CallbackManager callbackManager;
    /**
     * Link share dialog used by both shareToFacebook and the step-one flow in shareLinkThen;
     * shareToFacebook registers its callback before showing it, shareLinkThen right after.
     */
    public ShareDialog shareDialog;
    /**
     * Assigned only when showTutorial runs, so it is null until then.
     */
    PreferenceStore preferences;

    private Context mContext;
    /**
     * Tag values stored on bgEvent1 and bgEvent2: canJoinTag lets the step's click handler start
     * its action, cantJoinTag makes the click do nothing, whether the step is finished or still
     * locked.
     */
    private String canJoinTag = "can_join";
    private String cantJoinTag = "cant_join";

    private WebView mWebView;
    private FrameLayout mWebViewContainer;
    private TextView mTitle, mLike, mShare;

    private ImageView mLikeBtn, mReminderBtn, mFavBtn, mShareBtn, mBack;

    /**
     * Item parsed from the "news" extra and patched by fillNewsFields; nearly every method reads
     * its id, link and display fields, so it must be set before initViews and setupViews run.
     */
    private NewsResponse.NewsItem mNewsObj;
    /**
     * Last like reply parsed by updateLike or getLike.
     */
    NewsLike mLikeObj;
    ShareResponse mShare2;

    NewsStorage managerUpcoming; //save
    FavoriteNewsManager favManager;

    /**
     * Set whenever the user toggles a favorite or reminder; onDestroy copies it into
     * MainTabActivity.reloadTabs so the tabs reload only after such a change.
     */
    private boolean isClickFav = false;
    /**
     * Open mode of the screen; setupViews sets it from the "openBy" extra or to "noti", and
     * onCreate compares it with fixed strings to decide which like fetch and button wiring to do.
     */
    String openedBy = "";

    /**
     * One HTTP client for every request here; the no-cache header added in onCreate goes out with
     * all of them, including the like and share count calls.
     */
    private AsyncHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate, so the timestamp marks the very start of this method.
        AppStartTrace.setLauncherActivityOnCreateTime("com.ralvitec.mobileapp.RalvitecNewsActivity.NewsDetailActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_activity_layout);

        client = new AsyncHttpClient();
        client.addHeader("Cache-Control", "no-cache");

        String newsInfo = getIntent().getStringExtra("news");
        Gson gson = new Gson();
        // Gson fills only the fields whose JSON keys match NewsItem; fillNewsFields then re-reads
        // the same string and fills the rest from alternate key names.
        mNewsObj = gson.fromJson(newsInfo, NewsResponse.NewsItem.class);
        fillNewsFields(newsInfo);


        // The SDK is initialized before the CallbackManager and ShareDialog below are created,
        // since both are SDK objects.
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        shareDialog  = new ShareDialog(this);

        // initViews must run first: it sets mContext, the two stores and mLike and mLikeBtn, all
        // of which setupViews reads when choosing the open mode and the button icons.
        initViews();
        setupViews();

        // Only these five open modes fetch the current like count from the server; other modes
        // keep the count that came with the item, or have the like view hidden.
        if (openedBy.equals("favorite") ||
                openedBy.equals("promotion") ||
                openedBy.equals("event") ||
                openedBy.equals("reminder") ||
                openedBy.equals("noti")) {
            getLike(mNewsObj.getNewsID());
        }

        // When openedBy is "MobileApp", the favorite, reminder and share buttons get no click
        // handlers and the like and share tint is not refreshed.
        if(!openedBy.equals("MobileApp")){
            setupFavorite();
            setupReminder();
            setupShareClick();
            refreshLikeState();
        }

        // Event mode hides the normal news action bar and asks the server which event steps the
        // user has finished; setupEventButtons builds the event bar from the answer.
        if(getIntent().getBooleanExtra("event", false)){
            LinearLayout l = (LinearLayout)findViewById(R.id.tabNews);
            l.setVisibility(View.GONE);
            checkEventJoin();
        }
    }

    /**
     * Sends master_id and event_id as a query string and passes join_status, share_status and
     * camera_status to setupEventButtons. It uses "" for any key the response lacks, which
     * setupEventButtons treats like any value other than "1", meaning not done.
     */
    private void checkEventJoin(){
        showProgress("Loading, please wait...");

        String param = "master_id="+ SdkManager.getInstance().getMasterId();
        param += "&event_id="+mNewsObj.getNewsID();

        client.get(this, "https://event.newsportal.example/activity/v2/event2017/check_join?" + param, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                dismissProgress();
                try {
                    String joinStatus = "";
                    String shareStatus = "";
                    String cameraStatus = "";
                    if(response.has("join_status"))
                        joinStatus = response.getString("join_status");
                    if(response.has("share_status"))
                        shareStatus = response.getString("share_status");
                    if(response.has("camera_status"))
                        cameraStatus = response.getString("camera_status");

                    setupEventButtons(joinStatus, shareStatus, cameraStatus);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    dismissProgress();
                    showNetworkError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                dismissProgress();
                showNetworkError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Text failures are routed into the JSON overload so both failure kinds dismiss
                // the progress dialog and show the same alert; the cast selects that overload,
                // since a bare null would also match the JSONArray variant.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Reveals the event bar and maps the three server flags, "1" meaning done, onto the two step
     * views. Worked cases: join 1, share 1, camera 1 makes both steps green and inert; join 1,
     * share 1, camera anything else leaves step two blue and clickable; join 1, share not 1 makes
     * step one clickable and step two locked; join not 1 locks both and leaves the join button
     * showing. Steps can only be done in order, step two unlocking when step one completes.
     */
    private void setupEventButtons(String joinStatus, String shareStatus, String cameraStatus){
        LinearLayout eventTabBg = (LinearLayout)findViewById(R.id.tabEvent);
        LinearLayout btnJoinEvent = (LinearLayout)findViewById(R.id.btnJoinEvent);
        LinearLayout btnEventJoined = (LinearLayout)findViewById(R.id.btnEventJoined);

        LinearLayout event1 = (LinearLayout)findViewById(R.id.event1);
        LinearLayout event2 = (LinearLayout)findViewById(R.id.event2);
        final TextView eventTxt1 = (TextView)findViewById(R.id.eventTxt1);
        final TextView eventTxt2 = (TextView)findViewById(R.id.eventTxt2);
        final LinearLayout border1 = (LinearLayout)findViewById(R.id.bordorEvent1);
        final LinearLayout border2 = (LinearLayout)findViewById(R.id.borderEvent2);
        final TextView numberEvent1 = (TextView)findViewById(R.id.numberEvent1);
        final TextView numberEvent2 = (TextView)findViewById(R.id.numberEvent2);
        final LinearLayout bgEvent1 = (LinearLayout)findViewById(R.id.bgEvent1);
        final LinearLayout bgEvent2 = (LinearLayout)findViewById(R.id.bgEvent2);
        final ImageView imgIcon1 = (ImageView)findViewById(R.id.imgIcon1);
        final ImageView imgIcon2 = (ImageView)findViewById(R.id.imgIcon2);

        ImageView btnHighlight = (ImageView)findViewById(R.id.btnHighlight);

        eventTabBg.setVisibility(View.VISIBLE);

        btnHighlight.setVisibility(View.VISIBLE);
        // The highlight button is shown in every join state and only opens EventGalleryActivity.
        btnHighlight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NewsDetailActivity.this, EventGalleryActivity.class);
                startActivity(intent);
            }
        });

        if(joinStatus.equals("1")){
            btnJoinEvent.setVisibility(View.GONE);
            btnEventJoined.setVisibility(View.VISIBLE);

            if(shareStatus.equals("1")) {
                bgEvent1.setTag(cantJoinTag);
                eventTxt1.setTextColor(getResources().getColor(R.color.olive_drab));
                numberEvent1.setTextColor(getResources().getColor(R.color.olive_drab));
                border1.setBackgroundResource(R.drawable.bg_border_green);
                bgEvent1.setBackgroundResource(R.drawable.bg_circle_green);
                imgIcon1.setImageDrawable(getResources().getDrawable(R.drawable.ico_done));

                if(cameraStatus.equals("1")) {
                    bgEvent2.setTag(cantJoinTag);
                    eventTxt2.setTextColor(getResources().getColor(R.color.olive_drab));
                    numberEvent2.setTextColor(getResources().getColor(R.color.olive_drab));
                    border2.setBackgroundResource(R.drawable.bg_border_green);
                    bgEvent2.setBackgroundResource(R.drawable.bg_circle_green);
                    imgIcon2.setImageDrawable(getResources().getDrawable(R.drawable.ico_done));
                    // Step two's done icon also has its padding cleared, here and in its onDone
                    // callback; step one's done icon never does.
                    imgIcon2.setPadding(0, 0, 0, 0);
                }else{
                    bgEvent2.setTag(canJoinTag);
                    eventTxt2.setTextColor(getResources().getColor(R.color.deep_sky_blue));
                    numberEvent2.setTextColor(getResources().getColor(R.color.deep_sky_blue));
                    border2.setBackgroundResource(R.drawable.bg_border_blue);
                    bgEvent2.setBackgroundResource(R.drawable.bg_circle_blue);
                }
            }else {
                bgEvent1.setTag(canJoinTag);
                eventTxt1.setTextColor(getResources().getColor(R.color.deep_sky_blue));
                numberEvent1.setTextColor(getResources().getColor(R.color.deep_sky_blue));
                border1.setBackgroundResource(R.drawable.bg_border_blue);
                bgEvent1.setBackgroundResource(R.drawable.bg_circle_blue);

                // Step two stays locked until step one is done; its colors stay as the layout
                // defines them.
                bgEvent2.setTag(cantJoinTag);
            }
        }else{
            bgEvent1.setTag(cantJoinTag);
            bgEvent2.setTag(cantJoinTag);
        }

        // eventShareDialog is created only here, so the photo share in saveReminderAndShare
        // depends on the event bar having been set up first.
        eventShareDialog  = new ShareDialog(this);
        event1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag gates the click: only canJoinTag starts the share, so a finished or
                // locked step ignores taps.
                if(bgEvent1.getTag().toString().equals(canJoinTag)) {
                    // This callback runs from showItemCodeDialog once the server confirms the
                    // redeemed code, turning step one green and unlocking step two.
                    shareLinkThen(new ActionCallback() {
                        @Override
                        public void onDone() {
                            bgEvent1.setTag(cantJoinTag);
                            eventTxt1.setTextColor(getResources().getColor(R.color.olive_drab));
                            numberEvent1.setTextColor(getResources().getColor(R.color.olive_drab));
                            border1.setBackgroundResource(R.drawable.bg_border_green);
                            bgEvent1.setBackgroundResource(R.drawable.bg_circle_green);
                            imgIcon1.setImageDrawable(getResources().getDrawable(R.drawable.ico_done));

                            bgEvent2.setTag(canJoinTag);
                            eventTxt2.setTextColor(getResources().getColor(R.color.deep_sky_blue));
                            numberEvent2.setTextColor(getResources().getColor(R.color.deep_sky_blue));
                            border2.setBackgroundResource(R.drawable.bg_border_blue);
                            bgEvent2.setBackgroundResource(R.drawable.bg_circle_blue);
                        }
                    });
                }
            }
        });
        event2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The time window is checked before the tag, so outside it even an unlocked step
                // two only shows an alert.
                if(!isEventPeriod()){
                    showAlert("Event 2", "เปิดให้เล่นกิจกรรม 29-30กค.\nแชร์ภาพงาน PPFF รับ Item");
                    return;
                }
                if(bgEvent2.getTag().toString().equals(canJoinTag)) {
                    // kept as the pending callback, so a photo shared after a permission grant also marks event 2 done
                    setCallback(new ActionCallback() {
                            @Override
                            public void onDone() {
                                bgEvent2.setTag(cantJoinTag);
                                eventTxt2.setTextColor(getResources().getColor(R.color.olive_drab));
                                numberEvent2.setTextColor(getResources().getColor(R.color.olive_drab));
                                border2.setBackgroundResource(R.drawable.bg_border_green);
                                bgEvent2.setBackgroundResource(R.drawable.bg_circle_green);
                                imgIcon2.setImageDrawable(getResources().getDrawable(R.drawable.ico_done));
                                imgIcon2.setPadding(0,0,0,0);
                            }
                        });
                    // With camera permission the photo chooser opens at once; otherwise
                    // onRequestPermissionsResult opens it with the same pending callback once
                    // permission is granted.
                    if(hasCameraPermission()){
                        choosePhoto(getCallback());
                    }else {
                        requestCameraPermission();
                    }
                }
            }
        });

        btnJoinEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // join event here
                PlayPassPreferences userPreferences = new PlayPassPreferences(NewsDetailActivity.this);
                // The e-mail is picked by login type, with the PlayID e-mail as the fallback for
                // any type not listed; it stays "" when the stored profile has no details.
                UserData user = userPreferences.getUserProfile();
                String email = "";
                switch (SdkManager.getInstance().getLoginType()) {
                    case "PHONE":
                        if(user.getProfile() != null)
                            email = user.getProfile().getPlayIDEmail();
                        break;
                    case "FACEBOOK":
                        if(user.getProfile() != null)
                            email = user.getProfile().getFacebookEmail();
                        break;
                    case "GOOGLE":
                        if(user.getProfile() != null)
                            email = user.getProfile().getGoogleEmail();
                        break;
                    default:
                        if(user.getProfile() != null)
                            email = user.getProfile().getPlayIDEmail();
                        break;
                }

                RequestParams rq = new RequestParams();
                rq.add("master_id", SdkManager.getInstance().getMasterId());
                rq.add("event_id", mNewsObj.getNewsID());
                rq.add("email", email);

                // The map repeats the request values in a fixed order, since LinkedHashMap keeps
                // insertion order, so joinValuesWithKey and createAccessKey see them in that
                // order; the result goes out as the extra "key" field.
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("master_id", SdkManager.getInstance().getMasterId());
                params.put("event_id", mNewsObj.getNewsID());
                params.put("email", email);
                String key = WelriRia.getInstance().joinValuesWithKey(params);
                key = WelriRia.getInstance().createAccessKey(key);
                rq.add("key", key);

                showProgress("Loading, please wait...");
                client.post(NewsDetailActivity.this, "https://event.newsportal.example/activity/v2/event2017/" + "join_event?", rq, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        dismissProgress();
                        try {
                            // A JSON body without "code" throws and is reported as a network
                            // error; any code other than 200 gets the generic alert and leaves the
                            // join button in place.
                            if(response.getInt("code") == 200) {
                                // On success the event coach mark may appear, the join button
                                // swaps for the joined badge, and step one turns blue and
                                // clickable, the same state setupEventButtons gives for join 1,
                                // share not 1.
                                showTutorial("eventPPFF");
                                btnJoinEvent.setVisibility(View.GONE);
                                btnEventJoined.setVisibility(View.VISIBLE);
                                eventTxt1.setTextColor(getResources().getColor(R.color.deep_sky_blue));
                                numberEvent1.setTextColor(getResources().getColor(R.color.deep_sky_blue));
                                border1.setBackgroundResource(R.drawable.bg_border_blue);
                                bgEvent1.setBackgroundResource(R.drawable.bg_circle_blue);
                                bgEvent1.setTag(canJoinTag);
                            }else{
                                showAlert("ขออภัยค่ะ", "พบข้อผิดพลาด กรุณาลองใหม่อีกครั้งค่ะ");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showNetworkError();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        super.onFailure(statusCode, headers, res, t);
                        dismissProgress();
                        showNetworkError();
                    }
                });
            }
        });
    }

    /**
     * Returns true only strictly between two fixed instants parsed in the device's default time
     * zone; both bounds are exclusive, and if either literal fails to parse the answer is false,
     * keeping step two closed.
     */
    private boolean isEventPeriod(){
        Date openDate = null;
        Date closeDate = null;
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        Date today = new Date();
        try {
            openDate = df.parse("29/07/2017 00:00:00");
            closeDate = df.parse("31/07/2017 00:00:00");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(openDate == null || closeDate == null) return false;

        return today.after(openDate) && today.before(closeDate);
    }

    /**
     * Stores the given callback as pending, shares the article link, and on a successful share
     * asks the server for the game list to pick a reward from. The chain continues in
     * showGameSelector and showItemCodeDialog, which finally runs the pending callback. A
     * cancelled share only logs, leaving the step clickable for another try.
     */
    private void shareLinkThen(final ActionCallback callback){
        setCallback(callback);

        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(mNewsObj.getLink()))
                .build();

        final FacebookCallback shareLinkCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("test","share success");
                showProgress("Loading, please wait...");

                String param = "";
                // Only event_id goes into this query; master_id is not sent to this endpoint.
                param += "&event_id="+mNewsObj.getNewsID();
                client.get(NewsDetailActivity.this, "https://event.newsportal.example/activity/v2/event2017/show_item?" + param, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        dismissProgress();
                        try {
                            if(response.getInt("code") == 200){
                                Gson gson = new Gson();
                                // getString turns the "result" value into text, which Gson then
                                // parses into GameListResponse.
                                GameListResponse gameListResponse = gson.fromJson(response.getString("result"), GameListResponse.class);
                                showGameSelector(gameListResponse);
                            }else{
                                showAlert("ขออภัยค่ะ", "พบข้อผิดพลาด กรุณาลองใหม่อีกครั้งค่ะ");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showNetworkError();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        dismissProgress();
                        showNetworkError();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        onFailure(statusCode, headers, throwable, (JSONObject) null);
                    }
                });
            }

            @Override
            public void onCancel() {
                Log.d("test","share cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("test","share error : " + error.getMessage());
                showNetworkError();
            }
        };

        // The native dialog is used when it can show link content; registering the callback right
        // after show is still in time, because the result arrives later through onActivityResult
        // and callbackManager. Otherwise ShareApi posts the link directly.
        if(ShareDialog.canShow(ShareLinkContent.class)) {
            shareDialog.show(content);
            shareDialog.registerCallback(callbackManager, shareLinkCallback);
        } else {
            ShareApi.share(content, shareLinkCallback);
        }
    }

    /**
     * Shows a modal, non-cancelable picker whose first spinner entry is a placeholder, so spinner
     * position p maps to game index p - 1. With games A and B the list is [placeholder, A, B], and
     * picking B at position 2 reads getData().get(1). Accepting while the placeholder is selected
     * does nothing; a valid choice posts the item request and, on code 200, swaps this dialog for
     * the item-code dialog.
     */
    private void showGameSelector(final GameListResponse gameListResponse){
        final Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.event_ppff_select_game);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final Spinner spinnerCenter = (Spinner) myDialog.findViewById(R.id.spinnerGame);
        final ImageView menuImage = (ImageView) myDialog.findViewById(R.id.imgGame);
        Button btnAccept = (Button) myDialog.findViewById(R.id.btnAccept);

        List<String> stringList = new ArrayList<>();
        stringList.add("เลือกเกม");
        for(int i=0; i<gameListResponse.getData().size(); i++) {
            stringList.add(gameListResponse.getData().get(i).getName());
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, stringList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCenter.setAdapter(arrayAdapter);

        // Selecting the placeholder at position 0 leaves the cover image as it was.
        spinnerCenter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i > 0) {
                    ImageLoader.getInstance().displayImage(gameListResponse.getData().get(i-1).getImg_cover(), menuImage, MainTabActivity.imageOptions);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(spinnerCenter.getSelectedItemPosition() > 0) {
                    RequestParams rq = new RequestParams();
                    rq.add("master_id", SdkManager.getInstance().getMasterId());
                    rq.add("event_id", mNewsObj.getNewsID());
                    rq.add("item_id", gameListResponse.getData().get(spinnerCenter.getSelectedItemPosition() - 1).getItem_id());
                    rq.add("udid", WelriRia.getInstance().getAndroidId(NewsDetailActivity.this));

                    LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                    params.put("master_id", SdkManager.getInstance().getMasterId());
                    params.put("event_id", mNewsObj.getNewsID());
                    params.put("item_id", gameListResponse.getData().get(spinnerCenter.getSelectedItemPosition() - 1).getItem_id());
                    params.put("udid", WelriRia.getInstance().getAndroidId(NewsDetailActivity.this));

                    // The key is derived like the join request's, from the map mirroring rq's four
                    // values in the same order.
                    String key = WelriRia.getInstance().joinValuesWithKey(params);
                    key = WelriRia.getInstance().createAccessKey(key);
                    rq.add("key", key);

                    showProgress("Loading, please wait...");
                    client.post(NewsDetailActivity.this, "https://event.newsportal.example/activity/v2/event2017/" + "result_code?", rq, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            dismissProgress();
                            try {
                                // Only code 200 closes the picker; code 500 gets its own alert
                                // text and any other code the generic one, with the picker left
                                // open so the user can choose again.
                                if(response.getInt("code") == 200) {
                                    showItemCodeDialog(response.getString("item_code"));
                                    myDialog.dismiss();
                                }else if(response.getInt("code") == 500){
                                    showAlert("ขออภัยค่ะ", "เครื่องนี้ได้ร่วมกิจกรรมนี้ไปแล้ว");
                                }else{
                                    showAlert("ขออภัยค่ะ", "พบข้อผิดพลาด กรุณาลองใหม่อีกครั้งค่ะ");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                showNetworkError();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                            super.onFailure(statusCode, headers, res, t);
                            dismissProgress();
                            showNetworkError();
                        }
                    });
                }
            }
        });

        // A dialog needs a live activity window, so it is skipped once the activity is finishing;
        // every dialog helper in this class does the same.
        if (!isFinishing()) {
            myDialog.show();
        }
    }

    /**
     * Shows the server's item code in a modal dialog with a copy-to-clipboard area. Its accept
     * button reports step one as complete and, on code 200, closes the dialog and runs the pending
     * callback stored by shareLinkThen. Because the dialog cannot be cancelled, a failed report
     * leaves it open for another try.
     */
    private void showItemCodeDialog(final String itemCode){
        final Dialog myDialog = new Dialog(this);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.event_ppff_get_item_code);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView txtItemCode = (TextView) myDialog.findViewById(R.id.txtItemCode);
        txtItemCode.setText(itemCode);
        Button btnAccept = (Button) myDialog.findViewById(R.id.btnAccept);
        LinearLayout btnCopy = (LinearLayout) myDialog.findViewById(R.id.areaCopyItemCode);
        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip gets no label; only the code text is placed on the clipboard.
                ClipData clip = ClipData.newPlainText(null, itemCode);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(mContext, "Copy Item code to Clipboard", Toast.LENGTH_LONG).show();
            }
        });

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RequestParams rq = new RequestParams();
                rq.add("master_id", SdkManager.getInstance().getMasterId());
                rq.add("event_id", mNewsObj.getNewsID());

                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("master_id", SdkManager.getInstance().getMasterId());
                params.put("event_id", mNewsObj.getNewsID());

                String key = WelriRia.getInstance().joinValuesWithKey(params);
                key = WelriRia.getInstance().createAccessKey(key);
                rq.add("key", key);

                showProgress("Loading, please wait...");
                client.post(NewsDetailActivity.this, "https://event.newsportal.example/activity/v2/event2017/" + "shared_success?", rq, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        dismissProgress();
                        try {
                            if(response.getInt("code") == 200) {
                                myDialog.dismiss();
                                // onDone flips step one to done and unlocks step two, which relies
                                // on the pending slot still holding the callback stored by
                                // shareLinkThen.
                                getCallback().onDone();
                            }else{
                                showAlert("ขออภัยค่ะ", "พบข้อผิดพลาด กรุณาลองใหม่อีกครั้งค่ะ");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showNetworkError();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        super.onFailure(statusCode, headers, res, t);
                        dismissProgress();
                        showNetworkError();
                    }
                });
            }
        });

        if (!isFinishing()) {
            myDialog.show();
        }
    }

    /**
     * Shares the given photo for step two through eventShareDialog when the native dialog supports
     * photo content, otherwise through ShareApi. Success opens showGameAlert, whose OK button
     * reports the share. A share error shows showFacebookRequired rather than the network alert,
     * and a cancel only logs.
     */
    private void saveReminderAndShare(Bitmap bm) {
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(bm).build();

        FacebookCallback shareCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("test","share success");
                showGameAlert("<b>ขอบคุณที่เข้าร่วมกิจกรรม<br>รับ Item code ได้ที่ทีมงาน</b>");
            }

            @Override
            public void onCancel() {
                Log.d("test","share cancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("test","share error : " + error.getMessage());
                showFacebookRequired();
            }
        };

        SharePhotoContent.Builder newPhoto = new SharePhotoContent.Builder();
        newPhoto.addPhoto(photo);

        SharePhotoContent shareContent = newPhoto.build();

        if(ShareDialog.canShow(SharePhotoContent.class)) {
            eventShareDialog.show(shareContent);
            eventShareDialog.registerCallback(callbackManager, shareCallback);
        } else {
            ShareApi.share(shareContent, shareCallback);
        }
    }

    /**
     * Reuses the event alert layout but hides its title text, game image, close button and bonus
     * image, so only the HTML-formatted detail and the OK button remain. OK reports the photo
     * share and, on code 200, runs the pending callback from the step-two click before closing. On
     * any other outcome the dialog stays, since it cannot be cancelled.
     */
    private void showGameAlert(String detail){
        final Dialog myDialog = new Dialog(mContext);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.event_new_game_alert);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.setCancelable(false);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView txtGameName = (TextView) myDialog.findViewById(R.id.txtDetail);
        ImageView imgGame = (ImageView) myDialog.findViewById(R.id.imgGame);
        ImageView imgPopup = (ImageView) myDialog.findViewById(R.id.btnClose);
        imgPopup.setVisibility(View.GONE);
        imgGame.setVisibility(View.GONE);
        ImageView secTItle = (ImageView) myDialog.findViewById(R.id.imgSecretBonus);
        secTItle.setVisibility(View.GONE);

        txtGameName.setVisibility(View.GONE);
        TextView detailText = (TextView) myDialog.findViewById(R.id.txtDetail2);
        detailText.setVisibility(View.VISIBLE);
        detailText.setText(HtmlUtils.parseHtml(detail));
        Button btn = (Button) myDialog.findViewById(R.id.btnAccept);
        btn.setText("OK");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams rq = new RequestParams();
                rq.add("master_id", SdkManager.getInstance().getMasterId());
                rq.add("event_id", mNewsObj.getNewsID());

                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("master_id", SdkManager.getInstance().getMasterId());
                params.put("event_id", mNewsObj.getNewsID());

                String key = WelriRia.getInstance().joinValuesWithKey(params);
                key = WelriRia.getInstance().createAccessKey(key);
                rq.add("key", key);

                showProgress("Loading, please wait...");
                client.post(NewsDetailActivity.this, "https://event.newsportal.example/activity/v2/event2017/" + "photo_shared_success?", rq, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        dismissProgress();
                        try {
                            if(response.getInt("code") == 200) {
                                getCallback().onDone();
                                myDialog.dismiss();
                            }else{
                                showAlert("ขออภัยค่ะ", "พบข้อผิดพลาด กรุณาลองใหม่อีกครั้งค่ะ");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showNetworkError();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String res, Throwable t) {
                        super.onFailure(statusCode, headers, res, t);
                        dismissProgress();
                        showNetworkError();
                    }
                });
            }
        });

        if (!isFinishing()) {
            myDialog.show();
        }
    }

    /**
     * Shows the shared network-failure alert built from string resources; its button only closes
     * the dialog and retries nothing. Exceptions while building or showing it are logged, not
     * rethrown, so a late asynchronous callback cannot crash the screen.
     */
    private void showNetworkError(){
        try{
            if (!isFinishing()) {
                new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getResources().getString(R.string.ppn_mess_network_fail_title))
                        .setMessage(mContext.getResources().getString(R.string.ppn_mess_network_fail_message))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ppn_mess_network_fail_retry), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .setIcon(R.mipmap.ic_launcher)
                        .show();
            }
        }catch (Exception ex){
            Log.d("error", ex.toString());
        }
    }

    /**
     * Alert shown when a photo share fails; the positive button opens the Facebook app's store
     * listing.
     */
    private void showFacebookRequired(){
        try{
            if (!isFinishing()) {
                new AlertDialog.Builder(mContext)
                        .setTitle("พบข้อผิดพลาด")
                        .setMessage("กรุณาติดตั้งแอพ Facebook และล็อคอิน เพื่อเข้าร่วมกิจกรรมแชร์รูปถ่าย")
                        .setCancelable(false)
                        .setNegativeButton(android.R.string.no, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .setPositiveButton(android.R.string.yes, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The market: scheme is tried first; if no app handles it, the
                                // same listing opens as a web page.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=com.facebook.katana")));
                                }
                                catch (ActivityNotFoundException anf) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana")));
                                }
                            }
                        })
                        .setIcon(R.mipmap.ic_launcher)
                        .show();
            }
        }catch (Exception ex){
            Log.d("error", ex.toString());
        }
    }

    /**
     * Generic one-button alert used for server error codes and the event-period notice; like the
     * other alert helpers it checks for a finishing activity and logs instead of throwing.
     */
    private void showAlert(String title, String detail){
        try{
            if (!isFinishing()) {
                new AlertDialog.Builder(mContext)
                        .setTitle(title)
                        .setMessage(detail)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .setIcon(R.mipmap.ic_launcher)
                        .show();
            }
        }catch (Exception ex){
            Log.d("error", ex.toString());
        }
    }

    /**
     * Request code 900 is the one requestCameraPermission uses. Only the first result is checked,
     * which is CAMERA because it is placed first in the array. A denial does nothing, so step two
     * stays clickable and asks again next time.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 900:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choosePhoto(getCallback());
                }
                break;
        }
    }

    /**
     * Stores the callback as pending and lets the user take a photo (request 556) or pick an image
     * (request 555); onActivityResult receives the choice and shares the bitmap. The permission
     * path calls this with getCallback(), so storing the same callback again changes nothing.
     */
    public void choosePhoto(final ActionCallback pendingCallback){
        setCallback(pendingCallback);
        String[] options = new String[]{"Take a photo","Choose from device"};
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setTitle("โพสต์รูปภาพร่วมในงาน รับเลย Item Code ที่บูธ")
                .setItems(options, new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("test","selected : " + which);
                        if(which == 0){
                            // ACTION_IMAGE_CAPTURE without an output file returns only a small
                            // bitmap in the result's "data" extra, which is what onActivityResult
                            // reads.
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(cameraIntent, 556);
                        }else{
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 555);
                        }
                    }
                });
        dialog.show();
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for CAMERA and, on API 16 (JELLY_BEAN) and later, READ_EXTERNAL_STORAGE in one request
     * with code 900, which onRequestPermissionsResult matches.
     */
    private void requestCameraPermission(){
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // request whether or not a rationale has to be shown
        ActivityCompat.requestPermissions(NewsDetailActivity.this, permissions.toArray(new String[permissions.size()]), 900);
    }

    /**
     * Fills each field that Gson left null from an alternate key in the raw JSON, never
     * overwriting a value Gson set. Where two keys can supply a field, the first one present wins:
     * the icon prefers gameIcon over image, the start date prefers date over dateStart, and the
     * highlight picture prefers image over hilightPic. html falls back to the link value. For
     * example, {"id":"7","titleNews":"T"} with newsID and subject unset yields newsID "7" and
     * subject "T". A single try covers every step, so one exception stops all remaining fills.
     */
    private void fillNewsFields(String newsInfo) {
        try {
            JSONObject jsonObj = new JSONObject(newsInfo);

            if(mNewsObj.getWebName() == null && jsonObj.has("gameName")) {
                if(jsonObj.getString("gameName") != null)
                    mNewsObj.setWebName(jsonObj.getString("gameName"));
            }

            if(mNewsObj.getGames_detail_cms_gameid() == null && jsonObj.has("gameID")) {
                if(jsonObj.getString("gameID") != null)
                    mNewsObj.setGames_detail_cms_gameid(jsonObj.getString("gameID"));
            }

            // The key check sits inside the null check, so a present gameIcon key rules out the
            // image fallback even if its value is not used.
            if(mNewsObj.getGames_detail_iconGame306() == null) {
                if(jsonObj.has("gameIcon")) {
                    if(jsonObj.getString("gameIcon") != null)
                        mNewsObj.setGames_detail_iconGame306(jsonObj.getString("gameIcon"));
                }else if (jsonObj.has("image")){
                    if (jsonObj.getString("image") != null) {
                        mNewsObj.setGames_detail_iconGame306(jsonObj.getString("image"));
                    }
                }
            }

            if(mNewsObj.getEndDate() == null && jsonObj.has("dateEnd")) {
                if(jsonObj.getString("dateEnd") != null)
                    mNewsObj.setEndDate(jsonObj.getString("dateEnd"));
            }

            if(mNewsObj.getStartDate() == null) {
                if (jsonObj.has("date")) {
                    if (jsonObj.getString("date") != null) {
                        mNewsObj.setStartDate(jsonObj.getString("date"));
                    }
                } else if (jsonObj.has("dateStart")){
                    if (jsonObj.getString("dateStart") != null) {
                        mNewsObj.setStartDate(jsonObj.getString("dateStart"));
                    }
                }
            }

            if(mNewsObj.getTypeName() == null && jsonObj.has("category")) {
                if(jsonObj.getString("category") != null)
                    mNewsObj.setTypeName(jsonObj.getString("category"));
            }

            if(mNewsObj.getViews() == null && jsonObj.has("views")) {
                if(jsonObj.getString("views") != null)
                    mNewsObj.setViews(jsonObj.getString("views"));
            }

            if(mNewsObj.getLink() == null && jsonObj.has("link")) {
                if(jsonObj.getString("link") != null)
                    mNewsObj.setLink(jsonObj.getString("link"));
            }

            if(mNewsObj.getNewsID() == null && jsonObj.has("id")) {
                if(jsonObj.getString("id") != null)
                    mNewsObj.setNewsID(jsonObj.getString("id"));
            }

            if(mNewsObj.getSubject() == null && jsonObj.has("titleNews")) {
                if(jsonObj.getString("titleNews") != null)
                    mNewsObj.setSubject(jsonObj.getString("titleNews"));
            }
            if(mNewsObj.getHilightPic() == null){
                if (jsonObj.has("image")){
                    if (jsonObj.getString("image") != null) {
                        mNewsObj.setHilightPic(jsonObj.getString("image"));
                    }
                }else if(jsonObj.has("hilightPic")) {
                    if(jsonObj.getString("hilightPic") != null)
                        mNewsObj.setHilightPic(jsonObj.getString("hilightPic"));
                }
            }

            if(mNewsObj.getHtml() == null && jsonObj.has("link")) {
                if(jsonObj.getString("link") != null)
                    mNewsObj.setHtml(jsonObj.getString("link"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every result goes to callbackManager first, so Facebook share dialogs receive their results
     * before the photo requests below are handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Gallery pick (555): the image is decoded at half width and height (inSampleSize 2, so
        // 4000x3000 becomes 2000x1500, a quarter of the pixels). Its file path is then resolved to
        // read the EXIF orientation, and the rotated bitmap is shared. Any failure is only logged,
        // so the user sees nothing and step two stays open.
        if(requestCode == 555 && resultCode == RESULT_OK) {
            Uri selectedImageUri;
            if (data != null) {
                try {
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    Bitmap bm;
                    try {
                        bm = BitmapFactory.decodeStream(inputStream, null, options);
                    } finally {
                        // The stream is closed even if decoding throws, and a null stream from the
                        // resolver is skipped.
                        if (inputStream != null) inputStream.close();
                    }

                    selectedImageUri = data.getData();
                    String selectedImagePath = ProfileActivity.getImagePath(this, selectedImageUri);

                    // fall back to resolving the file path another way
                    if(selectedImagePath == null)
                        selectedImagePath = ProfileActivity.getRealPathFromUri(getApplicationContext(), selectedImageUri);

                    // With no file path the EXIF data cannot be read, so the image is treated as
                    // upright.
                    int orientation = ExifInterface.ORIENTATION_NORMAL;
                    if (selectedImagePath != null && !selectedImagePath.equals("")) {
                        ExifInterface exif = new ExifInterface(selectedImagePath);
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    }
                    bm = ProfileActivity.rotateBitmap(bm, orientation);
                    saveReminderAndShare(bm);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }else if(requestCode == 556 && resultCode == RESULT_OK) {
            // Camera result (556): the thumbnail from the "data" extra is shared as is, without
            // EXIF rotation.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            saveReminderAndShare(photo);
        }
    }

    /**
     * super is not called, so nothing goes into outState, including the state of the WebView and
     * other views.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Returns the news id with isFav true, then finishes any child activity started with
     * MainTabActivity.REQUEST_LOGIN before super finishes this one; unlike finishWithResult, it
     * sends no like count.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("newsID", mNewsObj.getNewsID());
        returnIntent.putExtra("isFav", true);
        returnIntent.putExtras(bundle);
        setResult(RESULT_OK, returnIntent);
        finishActivity(MainTabActivity.REQUEST_LOGIN);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its container before destroy. reloadTabs is written on
        // every destroy, so a visit with no favorite or reminder change sets it to false.
        super.onDestroy();
        MainTabActivity.reloadTabs = isClickFav;
        mWebViewContainer.removeAllViews();
        mWebView.destroy();
    }

    /**
     * Tints the like and share buttons from local storage alone: a news id stored under likeAction
     * or shareAction gets the light-blue filter, otherwise the filter is cleared. It runs after
     * each local change and each server count update.
     */
    private void refreshLikeState(){
        if (!favManager.containsNews(MainTabActivity.likeAction, mNewsObj.getNewsID())) {
            mLikeBtn.setColorFilter(null);
        } else {
            mLikeBtn.setColorFilter(getResources().getColor(R.color.intro_blue_light));
        }

        if (!favManager.containsNews(MainTabActivity.shareAction, mNewsObj.getNewsID())) {
            mShareBtn.setColorFilter(null);
        } else {
            mShareBtn.setColorFilter(getResources().getColor(R.color.intro_blue_light));
        }
    }

    /**
     * Sets up the context, the reminder and favorite stores, the back button and the like
     * controls; it must precede setupViews, which uses all of them.
     */
    private void initViews() {
        mContext = this;
        managerUpcoming = new NewsStorage(mContext);
        favManager = new FavoriteNewsManager(mContext);
        mBack = (ImageView)findViewById(R.id.back_button);
        setupBackButton();

        //  like
        mLike = (TextView)findViewById(R.id.sum_like);
        mShare = (TextView)findViewById(R.id.sumShareMyFeed_txt);
        mLikeBtn = (ImageView)findViewById(R.id.like_in);
        mLikeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The like toggle is optimistic: local storage changes before the server replies,
                // and updateLike's failure handler undoes it. A like sends count 1 and stores a
                // NewsItem snapshot including the count now on screen; an unlike sends count 0 and
                // deletes the snapshot.
                if (!favManager.isNewsFavorite(MainTabActivity.likeAction, mNewsObj.getNewsID())) {
                    NewsItem item = new NewsItem(mNewsObj.getSubject(),mNewsObj.getNewsID(),
                            mNewsObj.getWebName(), mNewsObj.getGames_detail_iconGame306(),
                            mNewsObj.getGames_detail_cms_gameid(),mNewsObj.getLink(), mNewsObj.getLink(), mNewsObj.getStartDate(),
                            mNewsObj.getEndDate(), mNewsObj.getStartDate(),
                            mNewsObj.getTypeName(), getIntent().getExtras().getString("openBy"),
                            false, mLike.getText() + "", mNewsObj.getViews(), mNewsObj.getTypeName(), mNewsObj.getShare(), mNewsObj.getHilightPic());
                    updateLike(mNewsObj.getNewsID(), "1");
                    FavoriteNewsManager favManager = new FavoriteNewsManager(mContext);
                    favManager.saveFavoriteNews(MainTabActivity.likeAction, item);
                } else {
                    favManager.removeFavoriteNews(MainTabActivity.likeAction, mNewsObj.getNewsID());
                    updateLike(mNewsObj.getNewsID(), "0");
                }
                refreshLikeState();

                // The feed is refreshed at once with the local change; the server's new count
                // reaches it later through updateLike.
                MyFeedFragment.refreshFeed();
            }
        });
    }

    /**
     * Only for the "gameGuide" open mode, it hides the reminder button, the like count and the
     * like button; setupViews calls it after openedBy is set, so that order matters.
     */
    public void hideActionsForGuide() {
        if (openedBy.equals("gameGuide")) {
            mReminderBtn.setVisibility(View.GONE);
            mLike.setVisibility(View.GONE);
            mLikeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * The toolbar back arrow ends the screen the same way as the back key at the start of the web
     * history, through finishWithResult, including the like count.
     */
    public void setupBackButton(){
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }


    /**
     * Shows the coach mark for the given action when the DONTSHOWEVENTPPFF preference is true,
     * which is also the value read when the key is absent. Tapping the image hides it for this
     * screen only.
     */
    public void showTutorial(String action) {
        preferences = new PreferenceStore(mContext);

        boolean dontShow = preferences.getPreferences().getBoolean("DONTSHOWEVENTPPFF", true);
        if (dontShow) {
            final ImageView tutorialCoachMark = (ImageView) findViewById(R.id.tutorial_event);
            new CoachMarkView(tutorialCoachMark, mContext, action);

            tutorialCoachMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tutorialCoachMark.setVisibility(View.GONE);
                }
            });
        }
    }

    private void setupShareClick(){
        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFacebook();
            }
        });
    }

    /**
     * Toggles a reminder for this news. Without one, a date picker opens on today and then a time
     * picker, and addReminderAndSave saves and schedules the chosen moment. With one, the stored
     * reminder is handed to MainTabActivity.showNewsNotification and removed. Either way
     * isClickFav is set and the fragments refresh at once, before any picker closes.
     */
    private void setupReminder(){
        // cc is created once and shared by every click, so each date pick first resets it to the
        // current time.
        Calendar cc = Calendar.getInstance();
        mReminderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!managerUpcoming.containsNews(MainTabActivity.reminderKey, mNewsObj.getNewsID())) {
                    final Calendar cal = Calendar.getInstance();
                    DatePickerDialog datePickerDialog = new DatePickerDialog(NewsDetailActivity.this,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // Resetting to now means fields the pickers never set, such as
                                    // milliseconds, come from the moment of picking. Year, month
                                    // and day are then replaced, with monthOfYear already
                                    // zero-based as Calendar expects, and the time picker sets
                                    // hour and minute. Picking the 5th and then 14:30 gives the
                                    // 5th at 14:30:00 plus the current milliseconds.
                                    cc.setTimeInMillis(System.currentTimeMillis());
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm aa", Locale.US);
                                    // The formatter's time zone is the device default, so cc stays
                                    // in local time.
                                    cc.setTimeZone(simpleDateFormat.getTimeZone());
                                    cc.set(year, monthOfYear, dayOfMonth);
                                    pickReminderTime(cal, cc, false);
                                }
                            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                } else {
                    // Only this new item's id is used; what is passed on is the stored reminder
                    // looked up by that id.
                    NewsReminder item = new NewsReminder(mNewsObj.getNewsID(), mNewsObj.getWebName(),
                            mNewsObj.getGames_detail_iconGame306(),
                            mNewsObj.getGames_detail_cms_gameid(), mNewsObj.getLink(), mNewsObj.getLink(),
                            mNewsObj.getSubject(), mNewsObj.getSubject(), mNewsObj.getStartDate(),
                            mNewsObj.getEndDate(), mNewsObj.getStartDate(),cc, mNewsObj.getTypeName(),mNewsObj.getViews(), mNewsObj.getTypeName(), mNewsObj.getShare(), mNewsObj.getHilightPic());
                    MainTabActivity.showNewsNotification(item.getNewsid(), managerUpcoming.getNewsById(MainTabActivity.reminderKey, item.getNewsid()));
                    managerUpcoming.removeNews(MainTabActivity.reminderKey, item.getNewsid());
                    mReminderBtn.setSelected(false);
                    mReminderBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_alert));
                    Toast.makeText(mContext, R.string.ppn_reminder_delete_mess, Toast.LENGTH_SHORT).show();
                }

                isClickFav = true;

                ReminderFragment.refreshReminders();
                EventFragment2.refresh();
                MyFeedFragment.refreshFeed();
            }
        });
    }

    /**
     * Reached only through pickReminderTime with isEdit true. It hands the stored reminder to
     * showNewsNotification, removes it, resets the reminder icon, shows the edit toast and
     * refreshes the fragments. The item built from dateon supplies only its id.
     */
    private void saveReminder(Calendar dateon) {
        NewsReminder item = new NewsReminder(mNewsObj.getNewsID(), mNewsObj.getWebName(),
                mNewsObj.getGames_detail_iconGame306(),
                mNewsObj.getGames_detail_cms_gameid(), mNewsObj.getLink(), mNewsObj.getLink(),
                mNewsObj.getSubject(), mNewsObj.getSubject(), mNewsObj.getStartDate(),
                mNewsObj.getStartDate(), mNewsObj.getStartDate(),dateon, mNewsObj.getTypeName(), mNewsObj.getViews(),mNewsObj.getTypeName(), mNewsObj.getShare(), mNewsObj.getHilightPic());

        MainTabActivity.showNewsNotification(item.getNewsid(), managerUpcoming.getNewsById(MainTabActivity.reminderKey, item.getNewsid()));
        managerUpcoming.removeNews(MainTabActivity.reminderKey, item.getNewsid());

        mReminderBtn.setSelected(false);
        mReminderBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_alert));
        Toast.makeText(mContext, R.string.ppn_edit_reminder_add_mess, Toast.LENGTH_SHORT).show();
        ReminderFragment.refreshReminders();
        EventFragment2.refresh();
    }

    /**
     * Toggles the news under favoriteKey: removing restores the plain icon, and adding goes
     * through addFavorite, which sets the selected icon. Either way the favorites, event and feed
     * fragments refresh and isClickFav is set, so the tabs reload once this screen is destroyed.
     */
    private void setupFavorite(){
        mFavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (favManager.isNewsFavorite(MainTabActivity.favoriteKey, mNewsObj.getNewsID())) {
                    favManager.removeFavoriteNews(MainTabActivity.favoriteKey, mNewsObj.getNewsID());
                    mFavBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav));
                } else {
                    addFavorite();
                    Toast.makeText(mContext, R.string.ppn_favorite_add_mess, Toast.LENGTH_SHORT).show();
                }
                isClickFav = true;
                FavoriteFragment.refreshFavorites();
                EventFragment2.refresh();
                MyFeedFragment.refreshFeed();
            }
        });
    }

    /**
     * Saves a NewsItem snapshot under favoriteKey with the like count now shown and the "openBy"
     * extra; the link is passed for both link fields.
     */
    private void addFavorite() {
        NewsItem item = new NewsItem(mNewsObj.getSubject(), mNewsObj.getNewsID(), mNewsObj.getWebName(),
                mNewsObj.getGames_detail_iconGame306(),
                mNewsObj.getGames_detail_cms_gameid(), mNewsObj.getLink(), mNewsObj.getLink(), mNewsObj.getStartDate(),
                mNewsObj.getEndDate(), mNewsObj.getStartDate(),
                mNewsObj.getTypeName(), getIntent().getExtras().getString("openBy"),
                false, (String) mLike.getText(), mNewsObj.getViews(), mNewsObj.getTypeName(), mNewsObj.getShare(), mNewsObj.getHilightPic());
        favManager.saveFavoriteNews(MainTabActivity.favoriteKey, item);

        mFavBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav_select));
    }

    /**
     * Opens a 12-hour time picker starting at current's hour and minute, then writes the chosen
     * time into date, keeping its day and zeroing the seconds. It then saves a new reminder, or
     * goes through saveReminder when isEdit is true.
     */
    private void pickReminderTime(Calendar current, final Calendar date, final boolean isEdit) {
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH),
                        hourOfDay, minute, 0);
                if (!isEdit) {
                    addReminderAndSave(date);
                } else {
                    saveReminder(date);
                }
            }
        }, current.get(Calendar.HOUR_OF_DAY), current.get(Calendar.MINUTE), false/*no 24 hours*/).show();
    }

    /**
     * Stores the reminder under reminderKey, schedules its notification for dateon with the
     * subject as text, marks the button selected and refreshes the reminder and event fragments.
     * Unlike the other item builders, it passes the html value as the first link field.
     */
    private void addReminderAndSave(Calendar dateon) {
        NewsReminder item = new NewsReminder(mNewsObj.getNewsID(), mNewsObj.getWebName(),
                mNewsObj.getGames_detail_iconGame306(),
                mNewsObj.getGames_detail_cms_gameid(),
                mNewsObj.getHtml(), mNewsObj.getLink(),
                mNewsObj.getSubject(),
                mNewsObj.getSubject(),
                mNewsObj.getStartDate(),
                mNewsObj.getStartDate(),
                mNewsObj.getStartDate(),dateon, mNewsObj.getTypeName(),
                mNewsObj.getViews(),mNewsObj.getTypeName(), mNewsObj.getShare(), mNewsObj.getHilightPic());

        managerUpcoming.saveNews(MainTabActivity.reminderKey, item);

        MainTabActivity.scheduleNotification(item, mNewsObj.getSubject(), dateon);

        mReminderBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_alert_select));
        Toast.makeText(mContext, R.string.ppn_reminder_add_mess, Toast.LENGTH_SHORT).show();
        ReminderFragment.refreshReminders();
        EventFragment2.refresh();
    }

    /**
     * Registers a fresh callback on shareDialog on each tap, then shows a link share only if the
     * native dialog can show link content; otherwise the tap does nothing. The link is used when
     * it is an http or https URL, otherwise html is used, and if neither qualifies a toast says
     * the item cannot be shared.
     */
    private void shareToFacebook() {

            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Log.d("share","success : " + result.toString());
                    // On success the server count is bumped and the share is recorded under
                    // shareAction; an existing record is removed and saved again, so it carries
                    // the current fields. The snapshot's share count is the one on screen now,
                    // since updateShareCount replies later.
                    updateShareCount(mNewsObj.getNewsID());

                    if (!favManager.isNewsFavorite(MainTabActivity.shareAction, mNewsObj.getNewsID())) {
                        NewsItem item = new NewsItem(
                                mNewsObj.getSubject(),
                                mNewsObj.getNewsID(),
                                mNewsObj.getWebName(),
                                mNewsObj.getGames_detail_iconGame306(),
                                mNewsObj.getGames_detail_cms_gameid(),
                                mNewsObj.getHtml(),
                                mNewsObj.getLink(),
                                mNewsObj.getStartDate(),
                                mNewsObj.getStartDate(),
                                mNewsObj.getEndDate(),
                                "2", "event", true, mNewsObj.getLike(), mNewsObj.getViews(), mNewsObj.getTypeName(), mShare.getText()+"", mNewsObj.getHilightPic());

                        FavoriteNewsManager manager = new FavoriteNewsManager(mContext);
                        manager.saveFavoriteNews(MainTabActivity.shareAction, item);
                    } else {
                        favManager.removeFavoriteNews(MainTabActivity.shareAction, mNewsObj.getNewsID());

                        NewsItem item = new NewsItem(
                                mNewsObj.getSubject(),
                                mNewsObj.getNewsID(),
                                mNewsObj.getWebName(),
                                mNewsObj.getGames_detail_iconGame306(),
                                mNewsObj.getGames_detail_cms_gameid(),
                                mNewsObj.getHtml(),
                                mNewsObj.getLink(),
                                mNewsObj.getStartDate(),
                                mNewsObj.getStartDate(),
                                mNewsObj.getEndDate(),
                                "2", "event", true, mNewsObj.getLike(), mNewsObj.getViews(), mNewsObj.getTypeName(), mShare.getText()+"",mNewsObj.getHilightPic());

                        FavoriteNewsManager manager = new FavoriteNewsManager(mContext);
                        manager.saveFavoriteNews(MainTabActivity.shareAction, item);
                    }
                    refreshLikeState();

                    MyFeedFragment.refreshFeed();
                    EventFragment2.refresh();
                }

                @Override
                public void onCancel() {
                    Log.d("share","cancel");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.d("share","error : " + error.getMessage());
                }
            });

            if (ShareDialog.canShow(ShareLinkContent.class)) {
                // For example, a link without a scheme together with an https html value shares
                // the html URL.
                if(isValidUrl(mNewsObj.getLink()) || isValidUrl(mNewsObj.getHtml())) {
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse((isValidUrl(mNewsObj.getLink())) ? mNewsObj.getLink() : mNewsObj.getHtml()))
                            .setContentTitle(mNewsObj.getSubject())
                            .setImageUrl(mNewsObj.getHilightPic() != null ? Uri.parse(mNewsObj .getHilightPic()) : null)
                            .build();

                    shareDialog.show(content);
                }else{
                    Toast.makeText(this, "Sorry, this content not available to share.", Toast.LENGTH_LONG).show();
                }
            }
        }

    private boolean isValidUrl(String url){
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Sends newsid with count 1, shows the returned total and passes it to the feed and event
     * fragments so their items match. A reply that cannot be parsed is only logged, and a failed
     * request shows nothing to the user.
     */
    public void updateShareCount(String newsID) {
        String param = "";
        param += "newsid="+newsID;
        param += "&count=" + "1";
        client.get(getApplicationContext(), "http://www.newsportal.example/th/apimobile/newsapp2017/get_updateshare.php?" + param, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Gson gson = new Gson();

                try {
                    mShare2 = gson.fromJson(response.getString("result"), ShareResponse.class);
                    mShare.setText(mShare2.getShare());
                    MyFeedFragment.updateFeedItem("share", mShare2.getNews_id(), mShare2.getShare());
                    EventFragment2.updateItem("share", mShare2.getNews_id(), mShare2.getShare());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }
        });
    }

    /**
     * Marks the screen as opened from a notification and shows the like count carried in the item;
     * onCreate then fetches the live count because openedBy is "noti".
     */
    private void setNotificationMode() {
        //  set open from notification
        openedBy = "noti";
        mLike.setText(mNewsObj.getLike());
    }

    /**
     * INVISIBLE keeps the favorite, reminder and share buttons' space in the layout, while GONE
     * removes the like count entirely.
     */
    private void hideActions() {
        mFavBtn.setVisibility(TextView.INVISIBLE);
        mReminderBtn.setVisibility(TextView.INVISIBLE);
        mShareBtn.setVisibility(TextView.INVISIBLE);
        mLike.setVisibility(TextView.GONE);
    }

    /**
     * Builds the WebView, fills the header, picks the open mode from the intent, sets the reminder
     * and favorite icons from storage, then loads the article. Mode precedence is isFromNoti, then
     * isFromMobileApp, then a pushDataNewsLink extra, then the normal case; the first match wins.
     */
    private void setupViews() {
        mWebViewContainer = (FrameLayout) findViewById(R.id.frameWebView);
        // The WebView is created in code with the application context and added to the container,
        // which lets onDestroy detach and destroy it.
        mWebView = new WebView(getApplicationContext());
        mWebViewContainer.addView(mWebView);

        mTitle = (TextView) findViewById(R.id.titleActivityTextView);
        mTitle.setText("Loading...");
        mShareBtn = (ImageView) findViewById(R.id.shareBtn);
        mReminderBtn = (ImageView) findViewById(R.id.reminderBtn);
        mFavBtn = (ImageView) findViewById(R.id.favBtn);

        TextView date = (TextView) findViewById(R.id.publishedDate);
        TextView category = (TextView)findViewById(R.id.category);
        TextView view = (TextView) findViewById(R.id.viewnumber);
        // formatDate turns the stored start timestamp into a short display date, or "" when it is
        // missing.
        date.setText(formatDate(mNewsObj.getStartDate()));
        category.setText(mNewsObj.getTypeName());
        view.setText(mNewsObj.getViews());

        String newsLink = getIntent().getStringExtra("pushDataNewsLink");
        if(getIntent().getBooleanExtra("isFromNoti", false)) {
            setNotificationMode();
            hideActionsForGuide();
            mLikeBtn.setVisibility(View.VISIBLE);
        } else if(getIntent().getBooleanExtra("isFromMobileApp", false)) {
            openedBy = getIntent().getStringExtra("openBy");
            hideActions();
            mLikeBtn.setVisibility(View.GONE);
        }else if(newsLink != null) {
            openedBy = "noti";
            hideActions();
            mLikeBtn.setVisibility(View.GONE);
            mTitle.setVisibility(View.VISIBLE);
        }else {
            openedBy = getIntent().getStringExtra("openBy");
            mLike.setText(mNewsObj.getLike());
            mShare.setText(mNewsObj.getShare());

            hideActionsForGuide();
        }

        MainTabActivity.applyCountryConfig(mContext);

        if (managerUpcoming.containsNews(MainTabActivity.reminderKey, mNewsObj.getNewsID())) {
            mReminderBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_alert_select));
        } else {
            mReminderBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_alert));
        }

        if (favManager.isNewsFavorite(MainTabActivity.favoriteKey, mNewsObj.getNewsID())) {
            mFavBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav_select));
        } else {
            mFavBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_fav));
        }

        mWebView.canGoBack();
        mWebView.canGoForward();

        if (getIntent().getBooleanExtra("isFromMobileApp", false)) {
            // When opened from the mobile app, the page fills its container with no margins.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0,0,0,0);
            mWebView.setLayoutParams(params);
        }

        // JavaScript, DOM storage and the app cache are enabled for the page. On Lollipop and
        // later, mixed content is allowed in compatibility mode and third-party cookies are
        // accepted for this WebView; both settings exist only from API 21.
        WebSettings settings = mWebView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(mWebView,true);
        }

        // html is preferred when non-empty; fillNewsFields may already have copied the link value
        // into it.
        if (mNewsObj.getHtml() != null && !mNewsObj.getHtml().equals("")) {
            mWebView.loadUrl(mNewsObj.getHtml());
            Log.d("OneSignalOpenNoti", "mNewsObj.getHtml() = " + mNewsObj.getHtml());
        } else {
            mWebView.loadUrl(mNewsObj.getLink());
            Log.d("OneSignalOpenNoti", "mNewsObj.getLink() = " + mNewsObj.getLink());
        }

        // Every navigation is loaded inside this WebView and reported as handled, so links never
        // open outside the app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("URL", "shouldOverrideUrlLoading :" + url);
                view.loadUrl(url);
                return true;
            }


            // Either button cancels the load, so a page with a certificate error is never shown.
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("SSL Certificate seems invalid. This page cannot be opened.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            // No client certificate is ever supplied; ClientCertRequest exists only from API 21,
            // hence the version check.
            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    request.cancel();
                }
            }

            // After each page finishes, the header switches from "Loading..." to the web name, or
            // to the subject when there is none.
            @Override
            public void onPageFinished(WebView view, String url){
                if(mNewsObj.getWebName() == null)
                    mTitle.setText(mNewsObj.getSubject());
                else
                    mTitle.setText(mNewsObj.getWebName());

                Log.i("onPageFinished", "Finish with URL :" + url);

                // When the Facebook plugin's close-popup page finishes, the article is loaded
                // again so the user lands back on it.
                if (url.startsWith("https://www.facebook.com/plugins/close_popup.php#_=_")) {
                    Log.i("onPageFinished", url);
                    view.loadUrl(mNewsObj.getHtml());
                }

                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Back first walks back through the WebView history and only at its start closes the screen
     * with finishWithResult; returning true consumes the key, so the default back handling does
     * not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        finishWithResult();
                    }
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Converts "yyyy-MM-dd HH:mm:ss" text into "dd MMM yyyy" with English month names; text that
     * does not parse is returned unchanged, and null or empty gives "".
     */
    private String formatDate(String date) {
        if (date != null && !date.equals("")) {
            DateFormat dft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            DateFormat dft2 = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            Date datee = null;
            try {
                datee = dft.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (datee != null) {
                date = dft2.format(datee);
            }
        } else {
            date = "";
        }
        return date;
    }

    /**
     * Sends back newsID, isFav always true and the like count on screen, so the opener can update
     * its copy of the item.
     */
    private void finishWithResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("newsID", mNewsObj.getNewsID());
        returnIntent.putExtra("isFav", true);
        returnIntent.putExtra("like", mLike.getText().toString());
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Sends newsid with count "1" for a like or "0" for an unlike, shows the total the server
     * returns and pushes it to the feed and event fragments. A reply that cannot be parsed shows
     * the network alert but keeps the local like state.
     */
    private void updateLike(String newsid, String countNumber) {
        String param = "";
        param += "newsid="+newsid;
        param += "&count="+countNumber+"";
        client.get(mContext, "http://www.newsportal.example/th/apimobile/newsapp2017/get_updatelike.php?" + param, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Gson gson = new Gson();
                try {

                    mLikeObj = gson.fromJson(response.getString("result"), NewsLike.class);
                    mLike.setText(mLikeObj.getLike());

                    refreshLikeState();

                    MyFeedFragment.updateFeedItem("like", mLikeObj.getNews_id(), mLikeObj.getLike());
                    EventFragment2.updateItem("like", mLikeObj.getNews_id(), mLikeObj.getLike());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showNetworkError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                // roll the local like state back to what it was before the request
                if (countNumber.equals("0")) {
                    // A failed unlike (count "0") saves the like again with the count now on
                    // screen, and a failed like removes it; no alert is shown, only the stored
                    // state and tint change.
                    NewsItem item = new NewsItem(mNewsObj.getSubject(),mNewsObj.getNewsID(),
                            mNewsObj.getWebName(), mNewsObj.getGames_detail_iconGame306(),
                            mNewsObj.getGames_detail_cms_gameid(),mNewsObj.getLink(), mNewsObj.getLink(), mNewsObj.getStartDate(),
                            mNewsObj.getEndDate(), mNewsObj.getStartDate(),
                            mNewsObj.getTypeName(), getIntent().getExtras().getString("openBy"),
                            false, (String) mLike.getText(), mNewsObj.getViews(), mNewsObj.getTypeName(), mNewsObj.getShare(), mNewsObj.getHilightPic());
                    FavoriteNewsManager favManager = new FavoriteNewsManager(mContext);
                    favManager.saveFavoriteNews(MainTabActivity.likeAction, item);
                } else {
                    favManager.removeFavoriteNews(MainTabActivity.likeAction, mNewsObj.getNewsID());
                }

                refreshLikeState();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Same overload routing as in checkEventJoin, so text failures also roll the like
                // state back.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * The argument is the news id (onCreate passes getNewsID()), and with no id the method returns
     * at once. It calls the like endpoint without a count and shows the returned total; a failed
     * request is silent, but a reply that cannot be parsed shows the network alert.
     */
    private void getLike(String link) {
        if (link == null || link.equals("")) return;
        Log.i("I'm getLike with link :", link);
        String param = "";
        param += "newsid="+link;
        client.get(mContext, "http://www.newsportal.example/th/apimobile/newsapp2017/get_updatelike.php?" + param, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Gson gson = new Gson();
                try {
                    mLikeObj = gson.fromJson(response.getString("result"), NewsLike.class);
                    mLike.setText(mLikeObj.getLike());

                    refreshLikeState();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showNetworkError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

            }
        });
    }

    /**
     * One pending slot shared by both event steps: each call replaces the previous callback, and
     * the confirm dialogs read whatever it holds when the server answers.
     */
    public void setCallback(final ActionCallback pendingCallback) {
        this.pendingCallback = pendingCallback;
    }

    public ActionCallback getCallback() {
        return pendingCallback;
    }

    /**
     * Action to run once the server confirms an event step; the implementations here recolor the
     * step views and move the step tags.
     */
    abstract static class ActionCallback {
        public abstract void onDone();
    }

    private ShareDialog eventShareDialog;
    /**
     * Kept so later calls can dismiss it; dismissProgress nulls it, so showProgress builds a new
     * one after each dismissal.
     */
    private ProgressDialog progressDialog;
    private ActionCallback pendingCallback;

    /**
     * Closes any dialog still showing, then reuses or creates a non-cancelable indeterminate
     * dialog with the new message; while the activity is finishing it shows nothing.
     */
    private void showProgress(String message){
        dismissProgress();
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setMessage("");
            }
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }
    /**
     * Does nothing while the activity is finishing or when no dialog is showing; after dismissing,
     * it drops the reference.
     */
    private void dismissProgress(){
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        // Recorded before super, like the onCreate timing hook, so the timestamp marks the start
        // of the method.
        AppStartTrace.setLauncherActivityOnResumeTime("com.ralvitec.mobileapp.RalvitecNewsActivity.NewsDetailActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.ralvitec.mobileapp.RalvitecNewsActivity.NewsDetailActivity");
        super.onStart();
    }
}
