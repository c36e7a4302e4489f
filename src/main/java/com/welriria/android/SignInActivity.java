/*
 * Signs a user in by id and password, Facebook or Google, and reports the result to whoever
 * launched the activity. Each route pairs a Firebase Auth sign-in with a signed form post to the
 * backend login API. A successful reply carries an inmd code, and the master id is either read
 * from that reply or built from a prefix and the provider's user id. registerUserDevice then reads
 * or creates the user's Firebase Realtime Database record under the uid in firebaseUser, and saves
 * the profile through the shared PlayPassPreferences. finishWithSuccess or finishWithFailure
 * closes the activity, calling the in-process PairCallback when the launching game package is this
 * app and broadcasting otherwise.
 */
package com.welriria.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ProfileTracker;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.welriria.model.UserData;
import com.welriria.network.HttpRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * onCreate reads the launch extras partnerCode, serviceID, uid, the game package key, referrer and
 * isBindAcc; any of them may be absent. The lifecycle hooks keep the Firebase auth listener
 * attached only between onStart and onStop, and they dismiss the loading dialog on pause.
 */
public class SignInActivity extends android.support.v7.app.AppCompatActivity
{
	/**
	 * Current Firebase user, written only by authStateListener. When it is null,
	 * registerUserDevice ends the attempt with "Null User" and recordLoginProviders does nothing.
	 */
	com.google.firebase.auth.FirebaseUser firebaseUser = null;
	private FirebaseAuth firebaseAuth;
	private FirebaseAuth.AuthStateListener authStateListener;
	/**
	 * Static, so each new instance's onCreate replaces it, and code outside the activity can reach
	 * it. Every login path writes the login type, credentials and profile through it.
	 */
	public static PlayPassPreferences session;
	/**
	 * Root database reference, assigned in registerUserDevice each time the OneSignal ids arrive
	 * while a Firebase user is signed in.
	 */
	private com.google.firebase.database.DatabaseReference userRef;
	/**
	 * Static, built in initGoogleLogin; the Google sign-in intent launched with request code 9001
	 * is created from it.
	 */
	public static GoogleApiClient googleApiClient;
	//Widget
	private EditText idEditText, passwordEditText;
	private Button playIdLoginButton, facebookLoginButton; 
	private LinearLayout countryLayout, orLayout;
	private TextView  forgotPasswordText, orText, signUpText, countryText;
	private ImageView countryImage;
	Button signInButton;
	com.facebook.CallbackManager callbackManager;
	
	//Facebook
	com.facebook.AccessToken accessToken;
	com.facebook.AccessTokenTracker accessTokenTracker;
	ProfileTracker profileTracker;

	/**
	 * Single reusable loading dialog; hideLoading nulls it after dismissing a showing dialog, so
	 * the next showLoading builds a fresh one.
	 */
	private ProgressDialog progressDialog;
	
	//Wait Vericy Email
	private String playIdEmail;
	
	//playpass params
	boolean bindAccount;
	/**
	 * Launch parameters set in onCreate. partnerCode, serviceId and uid never stay null there,
	 * because each falls back to an SDK constant or the device's Android id. They go into the
	 * backend forms and are forwarded by goSignUp.
	 */
	String partnerCode, serviceId, uid;
	/**
	 * Both stay null when the extras lack them. A null gamePackageName makes finishWithSuccess and
	 * finishWithFailure take the broadcast branch, because the app's own package name never equals
	 * null.
	 */
	String gamePackageName, referrer;
	/**
	 * Master id of the signed-in account. It is read from the id/password reply, or built from a
	 * provider prefix plus the Facebook or Google user id once that backend call returns
	 * error_code 0. It is then written into the Firebase profile and the local UserData.
	 */
	String masterId; //UserManager
	/**
	 * Set by isPhoneNumber when the id/password button is pressed, before the request is sent, so
	 * the success paths can store "PHONE" rather than "EMAIL" as the login type.
	 */
	private boolean isPhoneLogin = false;
	private boolean localProfileCreated = false; //the game hears onPair once, not again on the re-run for a new user
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Marks this activity's onCreate time for the Firebase Performance app-start trace;
		// onStart and onResume mark their own times the same way.
		AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.SignInActivity");
		// Must run before setContentView, so that vector drawables referenced from resources are
		// inflated through AppCompat.
		android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);
        // Initialises the Facebook SDK before any Facebook class is used; initFacebookLogin relies
        // on it for the callback manager, the trackers and the current access token.
        com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.signin_layout);
        
        firebaseAuth = FirebaseAuth.getInstance();
        
        //Get connection params 
        Intent intentRecevier = getIntent();
    	// Every extra is optional. A missing or null partnerCode, serviceID or uid falls back to
    	// the SDK name, the SDK version or the device's Android id. The game package name and
    	// referrer stay null when absent, and bindAccount defaults to false.
    	Bundle bundleRecevier = intentRecevier.getExtras();
    	if(bundleRecevier != null)
    	{
    		partnerCode = bundleRecevier.containsKey("partnerCode") && bundleRecevier.getString("partnerCode") != null ?
							bundleRecevier.getString("partnerCode") : com.welriria.network.Constants.sdkName;
			serviceId = bundleRecevier.containsKey("serviceID") && bundleRecevier.getString("serviceID") != null ? 
							bundleRecevier.getString("serviceID") : com.welriria.network.Constants.sdkVersion;
							
			uid = bundleRecevier.containsKey("uid") && bundleRecevier.getString("uid") != null ? bundleRecevier.getString("uid") : 
				com.welriria.network.WelriRia.getInstance().getAndroidId(getApplicationContext());
   
			gamePackageName = bundleRecevier.getString(SdkManager.getInstance().gamePackageNameKey);
			referrer = bundleRecevier.getString("referrer");
			bindAccount = bundleRecevier.getBoolean("isBindAcc", false);

    	}
    	else
    	{
    		// The same fallbacks apply when the activity was started with no extras at all;
    		// gamePackageName and referrer then stay null.
    		partnerCode = com.welriria.network.Constants.sdkName;
			serviceId = com.welriria.network.Constants.sdkVersion;
			uid = com.welriria.network.WelriRia.getInstance().getAndroidId(getApplicationContext());
			bindAccount = false; 

    	}
    	
		Log.d(com.welriria.network.Constants.logTag, "Singin Activity");
		Log.d(com.welriria.network.Constants.logTag, "PartnerCode : " + partnerCode);
		Log.d(com.welriria.network.Constants.logTag, "ServiceID : " + serviceId);
		
		 //Initial User class
        session = new PlayPassPreferences(this);
        
        //For loginFirebase result
       	authStateListener = new FirebaseAuth.AuthStateListener()
       	{
   		    // Keeps firebaseUser in step with FirebaseAuth. The listener is attached in onStart
   		    // and detached in onStop, so changes made while the activity is stopped are only
   		    // picked up when it is attached again, at which point Firebase reports the current
   		    // user.
   		    @Override
   		    public void onAuthStateChanged(FirebaseAuth firebaseAuth)
   		    {
   		        firebaseUser = firebaseAuth.getCurrentUser();
   		        if (firebaseUser != null)  //Signin
   		        {
   		            // User is signed in
   		            Log.d("login", "onAuthStateChanged:signed_in:" + firebaseUser.getUid());
   		        }
   		        else //Signout
   		        {
   		            // User is signed out
   		            Log.d("login", "onAuthStateChanged:signed_out");
   		            firebaseUser = null;
   		        }
   		    }
       	};
       	
       	//Initial Facebook and Google login
       	initFacebookLogin();
       	initGoogleLogin();
       	// The order of these calls matters. initGoogleLogin assigns signInButton, which bindViews
       	// may hide, so it must run first. applyLanguageSetting comes last because its label update
       	// uses the views that bindViews finds.
       	bindViews();
	   	applyLanguageSetting();
    }
	
	
	/**
	 * Creates the callback manager that onActivityResult feeds, plus token and profile trackers
	 * that onDestroy stops. The profile tracker only logs ids, and the token tracker's handler is
	 * empty.
	 */
	private void initFacebookLogin()
	{
		callbackManager = com.facebook.CallbackManager.Factory.create();
       	accessTokenTracker = new com.facebook.AccessTokenTracker()
    	{
			@Override
			protected void onCurrentAccessTokenChanged(com.facebook.AccessToken oldAccessToken, com.facebook.AccessToken currentAccessToken) {}
		};
		// Snapshot of the Facebook token at creation time. The login flow itself uses the token
		// carried by the LoginResult.
		accessToken = com.facebook.AccessToken.getCurrentAccessToken();
		
		profileTracker = new ProfileTracker()
		{
			@Override
			protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) 
			{
				if(oldProfile ==  null) {}
				else { Log.d("facebook", "oldProfile = "+oldProfile.getId());}
				
				if(currentProfile ==  null) {}
				else {Log.d("facebook", "currentProfile = "+currentProfile.getId());}
				}
		};
		
		// Routes the outcome of logInWithReadPermissions. Success hands the result to Firebase
		// first; cancel and error show a toast and then end the activity through
		// finishWithFailure.
		com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() 
		{
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) 
            {
            	Log.d("Success","Login");
            	firebaseAuthWithFacebook(loginResult);
            }

            @Override
            public void onCancel()
            {
            	Toast.makeText(AppContextHolder.getInstance().getContext(), "Login Cancel", Toast.LENGTH_LONG).show();
            	finishWithFailure("user cancel");
            }

			@Override
			public void onError(com.facebook.FacebookException exception) 
			{
				Toast.makeText(AppContextHolder.getInstance().getContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
				finishWithFailure(exception.toString());
			}
		});
	}
	
	/**
	 * Builds the Google sign-in client and wires the Google button. The requested ID token is what
	 * firebaseAuthWithGoogle turns into a Firebase credential and what sendGoogleLoginRequest
	 * encodes for the backend. enableAutoManage ties the client's connect and disconnect to this
	 * activity's lifecycle.
	 */
	private void initGoogleLogin()
	{
       	//Google+
       	GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getResources().getString(R.string.web_client_id_2))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"))
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.me"))
                .requestEmail()
                .build();
        
       	googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener()
                {
					@Override
					public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {}
				})
                .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
       	
       // signInButton is found here, not in bindViews, which is why this method has to run before
       // bindViews touches the button.
       signInButton = (Button) findViewById(R.id.sign_in_button);
   	   signInButton.setOnClickListener(new View.OnClickListener() 
   	   {			
   			@Override
   			public void onClick(View v) 
   			{
   				// Launching the Google screen pauses this activity, and onPause dismisses the
   				// dialog again. The result arrives in the 9001 branch of onActivityResult.
   				showLoading("Loading, please wait...");	
   				Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
   				startActivityForResult(signInIntent, 9001);
   			}
   	   });
	}
	
	/**
	 * Finds the form views, hides everything except the id/password form when SdkManager reports a
	 * different app, then attaches the click listeners. INVISIBLE keeps the hidden views' space in
	 * the layout, so nothing shifts.
	 */
	private void bindViews()
	{
		 //Find Views ID
		idEditText = (EditText)findViewById(R.id.txtID);
		passwordEditText = (EditText)findViewById(R.id.txtPass);
		playIdLoginButton = (Button)findViewById(R.id.loginPlayIDBtn);		
		facebookLoginButton = (Button)findViewById(R.id.login_button);
		countryLayout = (LinearLayout)findViewById(R.id.selectCountryRow);
		forgotPasswordText = (TextView)findViewById(R.id.textForgotPassword);
		orText = (TextView)findViewById(R.id.textOr);
		signUpText = (TextView)findViewById(R.id.textSignUp);
		countryText = (TextView)findViewById(R.id.textSelectCountry);
		countryImage = (ImageView)findViewById(R.id.countryImg);
		orLayout = (LinearLayout)findViewById(R.id.rowOr);
		
		//Hide sign up and social login options
		if(SdkManager.getInstance().isDifferentApp(SignInActivity.this))
        {
			forgotPasswordText.setVisibility(android.view.View.INVISIBLE);
			signUpText.setVisibility(android.view.View.INVISIBLE);
			// orText and orLayout are checked for null before use; the other views are used
			// directly.
			if(orText != null)orText.setVisibility(android.view.View.INVISIBLE);
			if(orLayout != null)orLayout.setVisibility(android.view.View.INVISIBLE);
			
			facebookLoginButton.setVisibility(android.view.View.INVISIBLE);
			signInButton.setVisibility(android.view.View.INVISIBLE);
			countryLayout.setVisibility(android.view.View.INVISIBLE);
        }
		
		setClickListeners();
		
	}
	
	/**
	 * Public, with a View argument, which is the form Android needs for a handler named in a
	 * layout onClick attribute. It opens the password recovery screen.
	 */
	public void forgotPassword(View v)
	{
		Intent intent =  new Intent(this, WebForgotPasswordActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Wires the id/password, Facebook and country controls; the Google button was already wired in
	 * initGoogleLogin.
	 */
	private void setClickListeners()
	{
		//When click playID login button
		playIdLoginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Both fields must be non-empty. Whitespace counts as content, so a password of "
				// " passes this check and is sent as typed.
				boolean isPass = true;
				String id = idEditText.getText().toString();
				String password = passwordEditText.getText().toString();

				//Check require field error
				if(id.equals("") || password.equals(""))  
				{
					Toast.makeText(AppContextHolder.getInstance().getContext(), "Please fill required area.", Toast.LENGTH_SHORT).show(); 
					isPass = false;
				}
				
				//For Login method
				if(isPass)
				{
					// Decided from the id alone: "1234567" matches the phone pattern, while
					// "name.surname" does not.
					isPhoneLogin = isPhoneNumber(id);
					// Starts with an IP lookup; the login request itself is sent only once that
					// lookup returns an "IP" field.
					loginWithAccount(id, password, uid, partnerCode, serviceId); 
				}
			}
		});
		
		//When click facebook login button
		facebookLoginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				//Login with facebook
		        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(SignInActivity.this, Arrays.asList("email", "public_profile", "user_friends"));
			}
		});
		
		// Opens the language picker. On return, onStart reloads the labels from resources; the
		// Thai locale itself is set only by applyLanguageSetting in onCreate.
		countryLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(SignInActivity.this, LanguageActivity.class);
				startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Requests the signed-in user's Graph profile after Firebase has accepted the Facebook
	 * credential. The reply, which may lack some fields, goes to loginWithFacebookProfile together
	 * with the token passed in here, whose user id becomes the backend Facebook id.
	 */
	private void requestFacebookProfile(com.facebook.AccessToken accessToken, com.facebook.login.LoginResult loginResult)
	{
		//Requet create graph api
		GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback()
		{
			@Override
			public void onCompleted(final JSONObject object, GraphResponse response) 
			{
				loginWithFacebookProfile(accessToken, object, response);
			}
		});
		Bundle parameters = new Bundle();
		// These are the field names loginWithFacebookProfile reads; any field the Graph reply
		// lacks is sent to the backend as an empty string.
		parameters.putString("fields", "id,name,first_name,last_name,link,birthday,gender,email,timezone,locale,is_verified");
		graphRequest.setParameters(parameters);
		graphRequest.executeAsync();
	}
	
	/**
	 * Posts the Facebook profile to the backend login API and, on error_code 0, moves on to the
	 * device registration step. The master id is built here rather than returned:
	 * Constants.fbPrefix followed by the Facebook user id. The surrounding try covers only
	 * building and sending the request; the callbacks run later, outside it.
	 */
	private void loginWithFacebookProfile(com.facebook.AccessToken accessToken, JSONObject facebookProfile, GraphResponse response)
	{
		showLoading("Loading, please wait...");
		// A LinkedHashMap keeps insertion order, which fixes the order in which joinValuesWithKey
		// reads the values for the signature.
		LinkedHashMap<String,String> formData = new LinkedHashMap<String,String>();
        
		//Send to API Login for Get MasterID
		String masterIdValue = com.welriria.network.Constants.fbPrefix + accessToken.getUserId();
		try
		{
			formData.put(com.welriria.network.Constants.keyFbId, accessToken.getUserId());
			formData.put(com.welriria.network.Constants.keyName, facebookProfile.has("name") ? facebookProfile.getString("name") : "");
			formData.put(com.welriria.network.Constants.keyFirstName, facebookProfile.has("first_name") ? facebookProfile.getString("first_name") : "");
			formData.put(com.welriria.network.Constants.keyLastName, facebookProfile.has("last_name") ? facebookProfile.getString("last_name") : "");
			formData.put(com.welriria.network.Constants.keyLink, facebookProfile.has("link") ? facebookProfile.getString("link") : "");
			formData.put(com.welriria.network.Constants.keyBirthday, facebookProfile.has("birthday") ? facebookProfile.getString("birthday") : "");
			formData.put(com.welriria.network.Constants.keyGender, facebookProfile.has("gender") ? facebookProfile.getString("gender") : "");
			formData.put(com.welriria.network.Constants.keyEmailField, facebookProfile.has("email") ? facebookProfile.getString("email") : "");
			formData.put(com.welriria.network.Constants.keyTimezone, facebookProfile.has("timezone") ? facebookProfile.getString("timezone") : "");
			formData.put(com.welriria.network.Constants.keyLocale, facebookProfile.has("locale") ? facebookProfile.getString("locale") : "");
			formData.put(com.welriria.network.Constants.keyVerify, facebookProfile.has("is_verified") ? facebookProfile.getString("is_verified") : "");
			formData.put(com.welriria.network.Constants.keyIpAddress, "");
			formData.put(com.welriria.network.Constants.keyGameId, serviceId);
			formData.put(com.welriria.network.Constants.keyMasterIdLower, masterIdValue);
	        formData.put(com.welriria.network.Constants.keyAppKey, uid);
	
	        // The signature is computed over every value added so far and is then added itself, so
	        // keyApiKey is not part of the signed string. A field put after this line is sent but
	        // not covered by the signature.
	        String joinString = com.welriria.network.WelriRia.getInstance().joinValuesWithKey(formData);
	        formData.put(com.welriria.network.Constants.keyApiKey, com.welriria.network.WelriRia.getInstance().createAccessKey(joinString));
	        
	        List<NameValuePair> nameValueParms = com.welriria.network.WelriRia.getInstance().toNameValuePairs(formData);
	        // sslEnabled chooses between the primary and backup login base URLs; the appended
	        // route selects the Facebook login endpoint.
	        String fullApi = (com.welriria.network.Constants.sslEnabled ? com.welriria.network.Constants.loginUrl : com.welriria.network.Constants.backupLoginUrl) + com.welriria.network.Constants.fbLoginApi;
	        com.welriria.network.WelriRia.getInstance().getClient().execute(fullApi, nameValueParms, new HttpRequest.Callback()
			{
				@Override
				public void onSuccess(com.google.gson.JsonObject result) 
				{
					hideLoading();
					Log.d(com.welriria.network.Constants.logTag, "Login with : " +result.toString());
					
					//Check error_code
					if(result.get("error_code").getAsInt() == 0)
					{
						com.crashlytics.android.answers.Answers.getInstance().logLogin(new com.crashlytics.android.answers.LoginEvent().putMethod("Login Facebook").putSuccess(true));
						// masterId is assigned only on error_code 0, so a failed attempt leaves
						// any value from an earlier login in place.
						masterId = masterIdValue; //UserManager
						String inmd = result.get("inmd").getAsString();
						
						//Save login to share preference
						session.setUserLogin("FACEBOOK");
						// recordLoginProviders is called as soon as registerUserDevice returns,
						// not after the database read that registerUserDevice starts has
						// completed.
						registerUserDevice(inmd);
						recordLoginProviders();
					}
					else if(result.get("error_code").getAsInt() == 10002
							|| result.get("error_code").getAsInt() == 10003
							|| result.get("error_code").getAsInt() == 30004)
					{
						// 10002, 10003 and 30004 end the attempt with the code itself as the
						// failure message. The Facebook session is then cleared, so the next try
						// starts a new Facebook login.
						finishWithFailure(result.get("error_code").getAsString());
						logOutFacebook();
					}
					else
					{
						// Any other code shows the generic message found by appending "40000" to
						// the error prefix, clears the Facebook session, and leaves the activity
						// open for another try.
						hideLoading();
						showErrorDialog("GameHub",com.welriria.network.WelriRia.getInstance().getStringResource(getApplicationContext(),
						getString(R.string.ralvitec_error_prefix) + "40000")  );
						logOutFacebook();
					}				
				}
    
				@Override
				public void onFailure(String error) 
				{
					 // A transport failure logs the failed attempt to Answers, shows a toast, and
					 // ends the activity with the error text.
					 super.onFailure(error);
					 com.crashlytics.android.answers.Answers.getInstance().logLogin(new com.crashlytics.android.answers.LoginEvent().putMethod("Login Facebook").putSuccess(false));
					 Log.d(com.welriria.network.Constants.logTag, "Login(Failure) with : " +error);
					 Toast.makeText(AppContextHolder.getInstance().getContext(), error, Toast.LENGTH_SHORT).show(); 
					 hideLoading();
					 finishWithFailure(error);
					 logOutFacebook();
				}  
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// Reached when building or sending the request throws; it reports failure the same way
			// the HTTP failure callback does.
			com.crashlytics.android.answers.Answers.getInstance().logLogin(new com.crashlytics.android.answers.LoginEvent().putMethod("Login Facebook").putSuccess(false));
			hideLoading();
			finishWithFailure( e.getMessage());
			logOutFacebook();
		}
	}
	

	//Check for mobile number
	private boolean isPhoneNumber(String id)
	{
		// Pattern.matches requires the whole id to match: an optional leading plus, then 6 to 13
		// digits. "+123456" passes, while "12345" (five digits) and "081 234 5678" (contains
		// spaces) fail.
		boolean isPhone = true;
		
		if(!Pattern.matches("\\+?[0-9]{6,13}", id))
		{
			isPhone = false;
		}
		return isPhone;
	}

	/**
	 * Entry point for id/password login, which goes straight to the IP lookup.
	 */
	private void loginWithAccount(String id, String password, String uid, String partnerCode, String serviceId)
	{
		fetchIpAndLogin(id, password, uid, partnerCode, serviceId);
	}
	
	/**
	 * Looks up the client's public IP first, because the login form includes it among the signed
	 * values. A reply without "IP", or a failed lookup, shows the generic error and sends no login
	 * request.
	 */
	private void fetchIpAndLogin(final String id, final String password, final String uid, final String partnerCode ,final String serviceId)
	{
		HttpRequest httpRequest = new HttpRequest(false);
		httpRequest.execute(com.welriria.network.Constants.ip2LocationUrl, null, new HttpRequest.Callback()
		{
			@Override
			public void onSuccess(com.google.gson.JsonObject result) 
			{
				if(result.has("IP"))
				{
					String ipAdddress = result.get("IP").getAsString();
					Log.d(com.welriria.network.Constants.logTag, "loginWithGameHubAPIFlow - getIPAddress : " +ipAdddress);
					
					loginWithPlayId(id, password, uid, partnerCode, serviceId, ipAdddress);
				}
				else
				{
					showErrorDialog("GameHub",com.welriria.network.WelriRia.getInstance().getStringResource(getApplicationContext(),
							getString(R.string.ralvitec_error_prefix) + "40000"));
				}
			}

			@Override
			public void onFailure(String error) 
			{
				super.onFailure(error);
				showErrorDialog("GameHub",com.welriria.network.WelriRia.getInstance().getStringResource(getApplicationContext(),
						getString(R.string.ralvitec_error_prefix) + "40000"));
			} 
		});
	}
	
	/**
	 * Posts the id and a derived token to the backend login API. On error_code 0 it bridges the
	 * account into Firebase Auth, using credentials derived from the returned master_id. Other
	 * codes either show a dialog, open email verification, or end the activity.
	 */
	private void loginWithPlayId(String id, String password, String uid, String partnerCode, String serviceId, String ipAdddress)
	{
		//Save input for firebase
		playIdEmail = id;
		
		//Start call login api here
		showLoading("Loading, please wait...");
		// Same ordered form and signing scheme as the social logins: the values are joined, signed
		// with createAccessKey, and the key is appended last.
		LinkedHashMap<String,String> formData = new LinkedHashMap<String,String>();
        
		formData.put(com.welriria.network.Constants.keyId, id);
		// The password is not put in the form as typed; it is passed through createAccessKey
		// first.
		formData.put(com.welriria.network.Constants.keyToken, com.welriria.network.WelriRia.getInstance().createAccessKey(password));
        formData.put(com.welriria.network.Constants.keyAppKey, uid);
        formData.put(com.welriria.network.Constants.keyPartnerCode, partnerCode);
        formData.put(com.welriria.network.Constants.keyServiceId, serviceId);
        // The date and the client IP are among the signed values, so each request carries the time
        // and address it was built with.
        formData.put(com.welriria.network.Constants.keyDate, com.welriria.network.WelriRia.getInstance().getFormattedDate());
        formData.put(com.welriria.network.Constants.keyIp, ipAdddress); 

        String joinString = com.welriria.network.WelriRia.getInstance().joinValuesWithKey(formData);
        formData.put(com.welriria.network.Constants.keyApiKey, com.welriria.network.WelriRia.getInstance().createAccessKey(joinString));
        
        List<NameValuePair> nameValueParms = com.welriria.network.WelriRia.getInstance().toNameValuePairs(formData);
        com.welriria.network.WelriRia.getInstance().getClient().execute((com.welriria.network.Constants.sslEnabled ? com.welriria.network.Constants.loginUrl : com.welriria.network.Constants.backupLoginUrl) + com.welriria.network.Constants.loginApi, nameValueParms, new HttpRequest.Callback()
		{
			@Override
			public void onSuccess(com.google.gson.JsonObject result) 
			{
				Log.d(com.welriria.network.Constants.logTag, "Login with : " +result.toString());
				
				//Check error_code
				try
				{
					if(result.get("error_code").getAsInt() == 0)
					{
						com.crashlytics.android.answers.Answers.getInstance().logLogin(new com.crashlytics.android.answers.LoginEvent().putMethod("Login PlayID").putSuccess(true));

						//Set Save login type to share preference
						if(isPhoneLogin) { session.setUserLogin("PHONE");}
						else { session.setUserLogin("EMAIL");}
						
						masterId = result.get("master_id").getAsString();//UserManager
						
						// The Firebase credentials come from master_id. For a value shaped like
						// "a.b.c", splitting on dots gives the password "b", and the email is the
						// whole id followed by Constants.emailDomain. An id with no dot makes
						// index 1 throw, and the catch below turns that into the generic error
						// dialog.
						String emailFirebase, passwordFirebase;
						passwordFirebase = masterId.split("\\.")[1];
						emailFirebase = result.get("master_id").getAsString() + 
										com.welriria.network.Constants.emailDomain;
						
						// inmd is carried through the Firebase steps to registerUserDevice.
						// clearEmailWaitingForVerify runs as soon as the Firebase check has been
						// started, not after it completes.
						String inmd = result.get("inmd").getAsString();
						
						//Check email in firebase
						checkFirebaseEmail(emailFirebase, passwordFirebase, inmd);
						
						//Clear wait verify data
						session.clearEmailWaitingForVerify();
					}
					else if(result.get("error_code").getAsInt() == 20003
							|| result.get("error_code").getAsInt() == 20004
							|| result.get("error_code").getAsInt() == 30001)
					{
						// 20003, 20004 and 30001 each have their own message, found by appending
						// the code to the error prefix; the activity stays open.
						hideLoading();
						showErrorDialog("GameHub",com.welriria.network.WelriRia.getInstance().getStringResource(getApplicationContext(),
								getString(R.string.ralvitec_error_prefix) + result.get("error_code").getAsString()));
					}
					else if(result.get("error_code").getAsInt() == 20008
							|| result.get("error_code").getAsInt() == 20009)
					{
						// 20008 and 20009 open the email verification screen with the id the user
						// typed, which is kept in playIdEmail.
						hideLoading();
						//open Verify Email Activity
						openVerifyEmail();
					}
					else if(result.get("error_code").getAsInt() == 30004
							|| result.get("error_code").getAsInt() == 10003)
					{
						// 30004 and 10003 end the attempt and report the code itself as the
						// failure.
						hideLoading();
						finishWithFailure(result.get("error_code").getAsString());
					}
					else
					{
						hideLoading();
						showErrorDialog("GameHub",com.welriria.network.WelriRia.getInstance().getStringResource(getApplicationContext(),
								getString(R.string.ralvitec_error_prefix) + "40000"));
					}
				}
				catch (Exception e) { com.crashlytics.android.answers.Answers.getInstance().logLogin(new com.crashlytics.android.answers.LoginEvent().putMethod("Login PlayID").putSuccess(false));
						// Any exception while reading the reply, such as a missing field, lands
						// here; the activity stays open and shows a generic message.
						hideLoading(); 
						showErrorDialog("GameHub", "Error occurred. Please try again.");}
			}
			
			@Override
			public void onFailure(String error) 
			{
				 // Unlike the social logins, a transport failure here keeps the activity open and
				 // shows the error in a dialog as well as a toast.
				 super.onFailure(error); 
				 com.crashlytics.android.answers.Answers.getInstance().logLogin(new com.crashlytics.android.answers.LoginEvent().putMethod("Login PlayID").putSuccess(false));
				 Log.d(com.welriria.network.Constants.logTag, "Login(Failure) with : " +error);
				 Toast.makeText(AppContextHolder.getInstance().getContext(), error, Toast.LENGTH_SHORT).show(); 
				 
				 showErrorDialog(getString(R.string.playpass_title_dialog), error);
				 hideLoading();
			}
		});
	}
	
	/**
	 * Passes the id from the last id/password attempt as the "email" extra, whether it was typed
	 * as an email or a phone number.
	 */
	private void openVerifyEmail()
	{
		Intent intent = new Intent(this, VerifyEmailActivity.class);
		intent.putExtra("email", playIdEmail);
		startActivity(intent);
	}
	
	/**
	 * Decides whether to sign in to, or create, the Firebase account derived from master_id. One
	 * or more existing sign-in methods lead to sign-in. Zero methods, a failed query or a thrown
	 * exception all lead to the create path, and a create that Firebase rejects then ends the
	 * attempt in signUpFirebaseWithEmail.
	 */
	private void checkFirebaseEmail(final String emailFirebase, final String passwordFirebase, final String inmd)
	{
		try
		{
			firebaseAuth.fetchSignInMethodsForEmail(emailFirebase).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<SignInMethodQueryResult>()
			{
				@Override
				public void onComplete(final com.google.android.gms.tasks.Task<SignInMethodQueryResult> task) 
				{
					if(task.isSuccessful())
					{
						if(task.getResult().getSignInMethods().size() >= 1)
						{
							Log.d(com.welriria.network.Constants.logTag, "This email Alrady registed in firebase" );
							//Signin in firebase
							signInFirebaseWithEmail(emailFirebase, passwordFirebase, inmd);
						}
						else
						{
							Log.d(com.welriria.network.Constants.logTag, "This email doesn't regist in firebase yet" );
							signUpFirebaseWithEmail(emailFirebase, passwordFirebase, inmd);
						}
					}
					else
					{
						Log.d(com.welriria.network.Constants.logTag, "Something wrong - Error in step check email regist in firebase yet ");
						signUpFirebaseWithEmail(emailFirebase, passwordFirebase, inmd);
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(com.welriria.network.Constants.logTag, "Something wrong - Error in step check email regist in firebase yet ");
			signUpFirebaseWithEmail(emailFirebase, passwordFirebase, inmd);
		}
	}
	
	/**
	 * Signs in to the existing Firebase account. The listener is scoped to this activity, so it is
	 * dropped if the activity stops first. On success, the login type, email and password are
	 * stored in the session before the device step runs.
	 */
	private void signInFirebaseWithEmail(final String emailFirebase, final String passwordFirebase, final String inmd)
	{
		try
		{
			//Sign in in Firebase
			firebaseAuth.signInWithEmailAndPassword(emailFirebase, passwordFirebase).addOnCompleteListener(SignInActivity.this, new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>()
			{
				@Override
				public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.AuthResult> task) 
				{
					if (!task.isSuccessful())
					{
						// there as been an error:
						Log.d(com.welriria.network.Constants.logTag, "Login With firebase - " +"signInWithEmail:Not Successful : " + task.getException() );
						Toast.makeText(AppContextHolder.getInstance().getContext(),"Authentication failed : " + task.getException().getMessage(),Toast.LENGTH_SHORT).show();
						finishWithFailure(task.getException().getMessage());
						hideLoading();
					}
					else
					{
						Log.d(com.welriria.network.Constants.logTag, "Login With firebase - " + "signInWithEmail:Successful : " );
						
						if(isPhoneLogin) { session.setUserLogin("PHONE");}
						else { session.setUserLogin("EMAIL");}
						
						// The stored credentials are the derived Firebase email and password, not
						// what the user typed.
						session.setUserEmail(emailFirebase); //UserManager 
						session.setUserPassword(passwordFirebase); //UserManager
						registerUserDevice(inmd);
						recordLoginProviders();
					}
				}
			});
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.d(com.welriria.network.Constants.logTag, "Login With firebase - signInWithEmail:Not Successful : " + e.getMessage() );
			Toast.makeText(AppContextHolder.getInstance().getContext(),"Authentication failed : " + e.getMessage(), Toast.LENGTH_SHORT).show();
			finishWithFailure(e.getMessage());
			hideLoading();
		}
	}
	
	//Create Email on Firebase
	private void signUpFirebaseWithEmail(final String emailFirebase, final String passwordFirebase, final String inmd)
	{
				showLoading("Loading, please wait...");
				try 
				{
					firebaseAuth.createUserWithEmailAndPassword(emailFirebase, passwordFirebase).addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>()
					{
						@Override
						public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.AuthResult> task) 
						{
							Log.d("test", "createUserWithEmail:onComplete:" + task.isSuccessful());
							if (!task.isSuccessful())
							{
								// The failure text is the part of the exception's toString after
								// the first colon; toString has the form "ClassName: message". A
								// message holding a colon of its own is cut there: "X: The email:
								// taken" shows " The email".
								String er = task.getException().toString();
								String[] erarr = er.split(":");
								Toast.makeText(AppContextHolder.getInstance().getContext(),"Authentication failed : " + erarr[1],Toast.LENGTH_SHORT).show();
								finishWithFailure(erarr[1]);
								hideLoading();
							}
							
							if (task.isSuccessful())
							{
								//Sign In after success
								firebaseAuth.signInWithEmailAndPassword(emailFirebase, passwordFirebase).addOnCompleteListener(SignInActivity.this, new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>()
								{
									@Override
									public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.AuthResult> task) 
									{
										Log.d("test", "signUpWithEmail:onComplete:" + task.isSuccessful());
										if (!task.isSuccessful())
										{
											Log.w("test", "signUpWithEmail", task.getException());
											Toast.makeText(AppContextHolder.getInstance().getContext(),"Authentication failed : " + task.getException().getMessage(),Toast.LENGTH_SHORT).show();
											finishWithFailure(task.getException().getMessage());
											hideLoading();
										}
										
										if (task.isSuccessful())
										{
											if(isPhoneLogin) { session.setUserLogin("PHONE");}
											else { session.setUserLogin("EMAIL");}
											
											session.setUserEmail(emailFirebase); //UserManager 
											session.setUserPassword(passwordFirebase); //UserManager
											
											registerUserDevice(inmd);
											recordLoginProviders();
										}
									}
								});
								
								
							}
						}
					});
				}
				catch (Exception e)
				{
					Toast.makeText(AppContextHolder.getInstance().getContext(),"Authentication failed : " + e.getMessage(),Toast.LENGTH_SHORT).show();
					finishWithFailure(e.getMessage());
					hideLoading();
				}
	}
		
	/**
	 * Exchanges the Facebook access token for a Firebase credential; the Graph profile is
	 * requested, and the backend called, only after Firebase accepts it.
	 */
	private void firebaseAuthWithFacebook(com.facebook.login.LoginResult loginResult) 
	{
		final com.facebook.AccessToken token = loginResult.getAccessToken();
		
    	Log.d(com.welriria.network.Constants.logTag, "Facebook User ID : " + token.getUserId());
    	
    	showLoading("Loading, please wait...");
    	com.google.firebase.auth.AuthCredential credential = com.google.firebase.auth.FacebookAuthProvider.getCredential(token.getToken());
    	try 
    	{
	    	firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>()
		    {
		        @Override
		        public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.AuthResult> task)
		        {
		            Log.d("facebook", "signInWithCredential:onComplete:" + task.isSuccessful());
		
		            if (!task.isSuccessful())
		            {
		            	Log.w("test", "signInWithCredential", task.getException());
		            	
		            	try 
		            	{
						  // Rethrowing the task's exception lets the catch clauses below choose
						  // the message by exception type: a user collision gets the fixed text,
						  // and anything else gets its own message.
						  throw task.getException();
						} 
		            	catch(com.google.firebase.auth.FirebaseAuthUserCollisionException collision)
						{
							collision.printStackTrace();
						 	hideLoading();
						 	finishWithFailure("This email address is already in use with Google. Please Sign in by Google or try again with other email address");
						}
		            	catch(Exception e)
		            	{
		            		e.printStackTrace();
		            		Toast.makeText(AppContextHolder.getInstance().getContext(),"Authentication failed : " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
		            		hideLoading();
		            		finishWithFailure(task.getException().getMessage());
		            	}
		            }
		            
		            if (task.isSuccessful())
		            {
		            	Toast.makeText(AppContextHolder.getInstance().getContext(), "Authentication Facebook Success.", Toast.LENGTH_SHORT).show();  
		                // The same token object is passed on, so the backend Facebook id matches
		                // the account Firebase accepted.
		                requestFacebookProfile(token, loginResult);
		            }
		        }
    		});
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		Toast.makeText(AppContextHolder.getInstance().getContext(),"Authentication failed : " + e.getMessage(), Toast.LENGTH_SHORT).show();
    		hideLoading();
    		finishWithFailure(e.getMessage());
    	}
	}
	
 
	/**
	 * Forwards the launch parameters under the same extra keys that onCreate reads, so the sign-up
	 * screen starts with the same partner, service, package, referrer, uid and binding values.
	 */
	public void goSignUp(View v)
	{
		Intent intent =  new Intent(getApplicationContext(), SignUpActivity.class);
		intent.putExtra("partnerCode", partnerCode);
		intent.putExtra("serviceID", serviceId);
		intent.putExtra(SdkManager.getInstance().gamePackageNameKey, gamePackageName);
		intent.putExtra("referrer", referrer); 
		intent.putExtra("uid", uid);
		intent.putExtra("isBindAcc", bindAccount);
		startActivity(intent);
	}
	
	/**
	 * Google sign-out runs in a separate activity. FLAG_ACTIVITY_NEW_TASK is needed because the
	 * callers pass the application context, not an activity.
	 */
	private void signOutGoogle(Context context) 
	{
		Intent signOutIntent = new Intent(context, SignOutGoogleActivity.class);
		signOutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(signOutIntent);
    }
	
	/**
	 * Clears the current Facebook access token and profile held by LoginManager.
	 */
	private void logOutFacebook()
	{
		com.facebook.login.LoginManager.getInstance().logOut();
	}
	
	/**
	 * Every result goes to the Facebook callback manager first, which handles its own login
	 * requests. Code 9001 is the Google sign-in started in initGoogleLogin. Code 901 with
	 * RESULT_OK finishes successfully with an empty inmd and action type; any other result code
	 * for 901 leaves the activity open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Pass the activity result to the Facebook callback manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        
		//Check google login
		if (requestCode == 9001)
		{
			try
			{
				 com.google.android.gms.auth.api.signin.GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
				 if(result.isSuccess()) 
				 {
					GoogleSignInAccount acct = result.getSignInAccount();
					Log.d(com.welriria.network.Constants.logTag, "Google Account ID : " + acct.getId());
					hideLoading();
					// Continues with the Firebase credential step for the returned account and its
					// ID token.
					firebaseAuthWithGoogle(acct);
				} 
				else
				{
					Toast.makeText(AppContextHolder.getInstance().getContext(),"result = " + result.getStatus().getStatusMessage(), Toast.LENGTH_SHORT).show();
					hideLoading();
					finishWithFailure(result.getStatus().getStatusMessage());
				}
			}
			catch(Exception e)
			{
				hideLoading();
				finishWithFailure(e.getMessage());
			}
		}
		else if(requestCode == 901)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				finishWithSuccess("", ""); 
			}
		}
	}
	
	/**
	 * Signs in to Firebase with the Google ID token. On success, the login type is stored before
	 * the backend request is sent. On failure, a user collision gets the fixed text, and other
	 * errors get their own message.
	 */
	private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) 
	{
		Log.d("login", "firebaseAuthWithGoogle:" + acct.getId());
		
	    // The access-token argument is null; only the ID token requested in initGoogleLogin is
	    // used.
	    final com.google.firebase.auth.AuthCredential credential = com.google.firebase.auth.GoogleAuthProvider.getCredential(acct.getIdToken(), null);
	    try
	    {
	    	firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this, new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.auth.AuthResult>()
	    	{
	        @Override
	        public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.auth.AuthResult> task)
	        {
	        	Log.d("login", "signInWithCredential:onComplete:" + task.isSuccessful());
	            if (!task.isSuccessful())
	            {
	                Log.w("login", "signInWithCredential", task.getException());
	                try 
	            	{
					  throw task.getException();
					} 
	            	catch(com.google.firebase.auth.FirebaseAuthUserCollisionException collision)
					{
						collision.printStackTrace();
					 	hideLoading();
					 	finishWithFailure("This email address is already in use with Facebook. Please Sign in by Facebook or try again with other email address");
					}
	            	catch(Exception e)
	            	{
	            		e.printStackTrace();
	            		Toast.makeText(AppContextHolder.getInstance().getContext(),"Authentication failed : " + task.getException().getMessage(), Toast.LENGTH_LONG).show();
	            		hideLoading();
	            		finishWithFailure(task.getException().getMessage());
	            	}
	            }
	            
	            // GOOGLE is stored here, and sendGoogleLoginRequest stores it again on error_code
	            // 0.
	            if (task.isSuccessful())
	            {
	                //user signed in
	            	//Save login type Values	//UserManager  
	            	session.setUserLogin("GOOGLE");
	            	
	            	//Login with Google
	            	loginWithGoogle(acct);
	            	
	            	//Show toast
	            	Toast.makeText(AppContextHolder.getInstance().getContext(), "Authentication Google+ Success.", Toast.LENGTH_SHORT).show(); 
	            
	            	//Hide loading
	            	hideLoading();
	            }
	        }
	    	});
	    }
	    catch(Exception e)
 	   	{
			e.printStackTrace();
			Toast.makeText(AppContextHolder.getInstance().getContext(),"Authentication failed : " + e.getMessage(), Toast.LENGTH_SHORT).show();
			finishWithFailure(e.getMessage());
			hideLoading();
 	  	}
	}
	
	private void loginWithGoogle(final GoogleSignInAccount account)
	{
		sendGoogleLoginRequest(account);
	}
	
	/**
	 * Posts the Google profile to the backend login API. The master id is Constants.ggPrefix plus
	 * the Google account id. The ID token is not sent raw: it is joined with recordSeparator and
	 * getTokenSuffix, then passed through createAccessKey. Fields not taken from the account go as
	 * fixed "0" or "" values.
	 */
	private void sendGoogleLoginRequest(GoogleSignInAccount account)
	{
		showLoading("Loading, please wait...");
		
		//Send to API Login for Get MasterID
		LinkedHashMap<String,String> formData = new LinkedHashMap<String,String>();
        String masterIdValue = com.welriria.network.Constants.ggPrefix + account.getId();
        
        //ENCODE TOKEN
        String encodeToken = com.welriria.network.WelriRia.getInstance().createAccessKey(account.getIdToken() + com.welriria.network.Constants.recordSeparator + com.welriria.network.WelriRia.getInstance().getTokenSuffix());
         
        try
        {
	        formData.put(com.welriria.network.Constants.keyGgId, account.getId());
	        formData.put(com.welriria.network.Constants.ggKeyEmail, account.getEmail());
	        formData.put(com.welriria.network.Constants.ggKeyVerifiedEmail, "0");
	        formData.put(com.welriria.network.Constants.ggKeyName, account.getDisplayName());
	        formData.put(com.welriria.network.Constants.ggKeyGivenName, account.getGivenName());
	        formData.put(com.welriria.network.Constants.ggKeyFamilyName, account.getFamilyName());
	        formData.put(com.welriria.network.Constants.ggKeyLink, "");
	        // Accounts without a photo have a null photo URL, which is sent as an empty string.
	        formData.put(com.welriria.network.Constants.ggKeyPicture, account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString());
	        formData.put(com.welriria.network.Constants.ggKeyGender, "0");
 	        formData.put(com.welriria.network.Constants.ggKeyLocale, "");
 	        formData.put(com.welriria.network.Constants.ggKeyMobile, "");
 	        formData.put(com.welriria.network.Constants.ggKeyMobileCountry, "");
 	        formData.put(com.welriria.network.Constants.ggKeyMobileStatus, "0");
 	        formData.put(com.welriria.network.Constants.ggKeyAccessToken, encodeToken);
 	        formData.put(com.welriria.network.Constants.ggKeyIpAddress, "");
 	        formData.put(com.welriria.network.Constants.ggKeyLoginDate, com.welriria.network.WelriRia.getInstance().getFormattedDate());
 	        formData.put(com.welriria.network.Constants.ggKeyGameId, serviceId);
 	        formData.put(com.welriria.network.Constants.ggKeyMasterId, masterIdValue );
 	        formData.put(com.welriria.network.Constants.keyAppKey, uid);
 	        
 	        // As in the Facebook form, the key is appended after signing, so it is not part of the
 	        // signed string.
 	        String joinString = com.welriria.network.WelriRia.getInstance().joinValuesWithKey(formData);
 	        formData.put(com.welriria.network.Constants.keyApiKey, com.welriria.network.WelriRia.getInstance().createAccessKey(joinString));
 	        
 	        List<NameValuePair> nameValueParms = com.welriria.network.WelriRia.getInstance().toNameValuePairs(formData);
 	        String fullApi = (com.welriria.network.Constants.sslEnabled ? com.welriria.network.Constants.loginUrl : com.welriria.network.Constants.backupLoginUrl) + com.welriria.network.Constants.ggLoginApi;
 			com.welriria.network.WelriRia.getInstance().getClient().execute(fullApi, nameValueParms, new HttpRequest.Callback()
 			{
 				@Override
 				public void onSuccess(com.google.gson.JsonObject result) 
 				{
 					hideLoading();
 					Log.d(com.welriria.network.Constants.logTag, "Login with : " +result.toString());
 					
 					// A reply without error_code is handled here: it ends the attempt. Every
 					// outcome other than error_code 0, including transport failures and
 					// exceptions, starts the Google sign-out.
 					if(result.has("error_code"))
 					{
 	 					//Check error_code
 	 					if(result.get("error_code").getAsInt() == 0)
 	 					{
 	 						com.crashlytics.android.answers.Answers.getInstance().logLogin(new com.crashlytics.android.answers.LoginEvent().putMethod("Login Google").putSuccess(true));
 	 						masterId = masterIdValue; //UserManager
 	 						String inmd = result.get("inmd").getAsString();
 	 						
 	 						//Set Save login type Values	//UserManager  
 	 						session.setUserLogin("GOOGLE");
 	 						
 	 						registerUserDevice(inmd);
 	 						recordLoginProviders();
 	 					}
 	 					else if(result.get("error_code").getAsInt() == 10002
 	 							|| result.get("error_code").getAsInt() == 10003
 	 							|| result.get("error_code").getAsInt() == 30004)
 	 					{
 	 						finishWithFailure(result.get("error_code").getAsString());
 	 						signOutGoogle(getApplicationContext());
 	 					}
 	 					else
 	 					{
 	 						// Unrecognised codes show the generic 40000 message and sign Google
 	 						// out, while the activity stays open.
 	 						showErrorDialog("GameHub",com.welriria.network.WelriRia.getInstance().getStringResource(getApplicationContext(),
									getString(R.string.ralvitec_error_prefix) + "40000"));
 	 						signOutGoogle(getApplicationContext());
 	 					}
 					}
 					else
 					{
 						Log.d(com.welriria.network.Constants.logTag, "Login failure, please try again.");
 						Toast.makeText(AppContextHolder.getInstance().getContext(), "Login failure, please try again.", Toast.LENGTH_SHORT).show();  
 						hideLoading();
 						finishWithFailure("Login failure, please try again.");
 						signOutGoogle(getApplicationContext());
 					}
 				}
 
 				@Override
 				public void onFailure(String error) 
 				{
 					 super.onFailure(error);
 					 com.crashlytics.android.answers.Answers.getInstance().logLogin(new com.crashlytics.android.answers.LoginEvent().putMethod("Login Google").putSuccess(false));
 					 Log.d(com.welriria.network.Constants.logTag, "Login(Failure) with : " +error);
 					 Toast.makeText(AppContextHolder.getInstance().getContext(), error, Toast.LENGTH_SHORT).show(); 
 					 hideLoading();
 					 finishWithFailure(error);
 					 signOutGoogle(getApplicationContext());
 				}
 			});
        }
        catch(Exception e)
        {
        	com.crashlytics.android.answers.Answers.getInstance().logLogin(new com.crashlytics.android.answers.LoginEvent().putMethod("Login Google").putSuccess(false));
        	Log.d(com.welriria.network.Constants.logTag, "Login(Failure) with : " +e.getMessage());
        	Toast.makeText(AppContextHolder.getInstance().getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        	hideLoading();
 			finishWithFailure(e.getMessage());
 			signOutGoogle(getApplicationContext());
        }
	}
	
	/**
	 * Last step of each login path. For a different app it first delivers onPair through
	 * createLocalProfile. It then waits for the OneSignal ids and reads users/<firebase uid> once.
	 * If the record is absent, it creates it and calls itself again. Otherwise it updates the
	 * record, saves the profile to the session, records the device and finishes.
	 */
	private void registerUserDevice(final String inmd)
	{
		// localProfileCreated is set before createLocalProfile runs, so the second pass after a
		// new database record does not deliver onPair again.
		if(SdkManager.getInstance().isDifferentApp(SignInActivity.this) && !localProfileCreated)
        {
			// Push subscription is switched off for a different app before the local profile is
			// delivered.
			com.onesignal.OneSignal.setSubscription(false);
			//Do call game remote login
			localProfileCreated = true;
			createLocalProfile(inmd);
		}
		
		// idsAvailable supplies the OneSignal user id and the push registration id; the
		// registration id may be null and is only logged.
		com.onesignal.OneSignal.idsAvailable(new com.onesignal.OneSignal.IdsAvailableHandler()
		{
			@Override
			public void idsAvailable(final String userId, String registrationId) 
			{
				Log.d(com.welriria.network.Constants.logTag, "OneSignal ID:" + userId);
				if (registrationId != null)
					Log.d("debug", "registrationId:" + registrationId);
				else
					Log.d("debug", "registrationId: null");
				
				// Without a Firebase user there is no uid to key the record on, so the attempt
				// ends with "Null User".
				if (firebaseUser != null)
				{
					final String uid = firebaseUser.getUid();
					final String oneSignalId = userId;
					// deviceId keys this device's OneSignal id inside the record, so each device
					// the user signs in on keeps its own entry.
					final String deviceId = com.welriria.network.WelriRia.getInstance().getAndroidId(getApplicationContext()); 

					//Get user in Firebase
					userRef = com.google.firebase.database.FirebaseDatabase.getInstance().getReference();
					// A single read: the listener fires once with the current value and is not
					// kept.
					userRef.child("users").child(uid).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener()
					{
						@Override
						public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) 
						{
							if (snapshot.exists() == false)
							{
								// Create user
								 Log.d(com.welriria.network.Constants.logTag, "New user In firebase"); 
								 // One updateChildren call with slash-separated paths writes all
								 // first-time fields together under the Firebase uid.
								 Map<String, Object> map = new HashMap<>();
								 
								 map.put("users/" + uid + "/onesignalId/" + deviceId , oneSignalId); 
								 map.put("users/" + uid + "/online/", true);
								 // The stored photo address always begins with "https:". A photo
								 // URI whose scheme-specific part is "//host/pic.png" is stored as
								 // "https:" plus that part; a user with no photo gets a fixed
								 // default image address.
								 map.put("users/" + uid + "/photoURL/", firebaseUser.getPhotoUrl() == null ? "https://firebasestorage.googleapis.com/v0/b/sample-project.example/o/ico_profile_photo.png?alt=media&token=DOWNLOAD_TOKEN_PLACEHOLDER" :  
										(firebaseUser.getPhotoUrl().getSchemeSpecificPart().startsWith("https:") ? firebaseUser.getPhotoUrl().getSchemeSpecificPart() : "https:" + firebaseUser.getPhotoUrl().getSchemeSpecificPart()));
								 map.put("users/" + uid + "/profile/name/", firebaseUser.getDisplayName() == null ? "" : firebaseUser.getDisplayName());
								 map.put("users/" + uid + "/profile/" + com.welriria.network.Constants.masterIdPrefKey + "/", masterId); 
								 
								 userRef.updateChildren(map, new com.google.firebase.database.DatabaseReference.CompletionListener()
								 {
									@Override
									public void onComplete(com.google.firebase.database.DatabaseError databaseError, com.google.firebase.database.DatabaseReference databaseReference) 
									{
										// A failed first-time write ends the attempt. A successful
										// one goes back through registerUserDevice, which now
										// finds the record and takes the existing-user branch.
										if(databaseError != null)
										{
											Log.d(com.welriria.network.Constants.logTag, databaseError.getMessage());
											finishWithFailure(databaseError.getMessage());
										}
										else 
										{
											registerUserDevice(inmd);
										}
									}
								 });
							}
							else 
							{ 
								Log.d(com.welriria.network.Constants.logTag, "Old user In firebase");
								// The snapshot is mapped onto UserData. A record without a profile
								// gets an empty Profile, so the setters below have an object to
								// fill.
								UserData userData = snapshot.getValue(UserData.class);
								UserData.Profile profile = userData.getProfile();
								if(profile == null) { profile = new UserData.Profile(); }
								
								//Update the email of the login provider	//UserManager
								switch (session.getUserLogin()) 
								{
								// The login type chooses which provider email is stored: the
								// Firebase user's email for FACEBOOK and GOOGLE, and the typed id
								// for PHONE, EMAIL or any other value.
								case "FACEBOOK":
									userRef.child("users").child(uid).child("profile").child("facebookEmail").setValue(firebaseUser.getEmail());
									profile.setFacebookEmail(firebaseUser.getEmail());
									break;
									
								case "GOOGLE":
									userRef.child("users").child(uid).child("profile").child("googleEmail").setValue(firebaseUser.getEmail());
									profile.setGoogleEmail(firebaseUser.getEmail());
									break;
									
								default: // PlayID
									userRef.child("users").child(uid).child("profile").child("playIDEmail").setValue(playIdEmail);
									profile.setPlayIDEmail(playIdEmail);
									break;
								}
								 
								//Check and Update uerManager
								userRef.child("users").child(uid).child("profile").child(com.welriria.network.Constants.masterIdPrefKey).setValue(masterId);
								// Each database write is mirrored into the in-memory UserData, so
								// the session copy matches without a second read; the setValue
								// calls are not awaited.
								profile.setRalvitec_masterID(masterId);
								
								//Update device data
								userRef.child("users").child(uid).child("onesignalId").child(deviceId).setValue(oneSignalId); 
								Map<String, String> tempMap;
								// Adds or replaces this device's entry in the OneSignal map and
								// keeps the entries for other devices.
								tempMap = userData.getOnesignalId() == null ? new HashMap<String, String>() : userData.getOnesignalId();
							    tempMap.put(deviceId, oneSignalId);
							    userData.setOnesignalId(tempMap);
								
								//Create UserManager
								userData.setProfile(profile);
								// The session profile is replaced with the merged copy only after
								// every field has been set.
								session.setUserProfile(userData);
								
								// Both callbacks are empty, so the outcome of recording the device
								// does not affect the login result.
								SdkManager.getInstance().recordDevice(SignInActivity.this, new SdkManager.LogoutCallback()
								{
									@Override
									public void onSuccess() {}
									@Override
									public void onFailure(String error) {}
								});
								
								// For this app's own login, the result goes out through
								// finishWithSuccess. A different app has already received onPair
								// from createLocalProfile, so the activity just closes.
								if(!SdkManager.getInstance().isDifferentApp(SignInActivity.this))
						        {
									finishWithSuccess(inmd, "Login Success");
								}
								else
								{
									hideLoading();
									finish();
								}
							}
						}

						@Override
						public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
							// A cancelled read ends the attempt with the database error message.
							Log.w("testdb", "getUser:onCancelled", databaseError.toException());
							hideLoading();
							finishWithFailure(databaseError.getMessage());
						}
					});
				}
				else
				{
					finishWithFailure("Null User");
				}
			}
		});
	}
	
	/**
	 * Adds a linked-account label for each Firebase provider the user has: "facebook.com" becomes
	 * FACEBOOK, "google.com" becomes GOOGLE and "password" becomes EMAIL. Other provider ids are
	 * skipped, and nothing happens without a Firebase user.
	 */
	private void recordLoginProviders()
	{
		if(firebaseUser != null)
		{
	    	for(UserInfo profile : firebaseUser.getProviderData())
	    	{
	    		 Log.d("test", "ProvideId = " + profile.getProviderId() + " , UID = " + profile.getUid() + " , Email = " + profile.getEmail());
	    		 
	    		 if(profile.getProviderId().equals("facebook.com"))
	    		 {
	    			 session.addLinkedAccount("FACEBOOK");
	    		 }
	    		 else if(profile.getProviderId().equals("google.com"))
	    		 {
	    			 session.addLinkedAccount("GOOGLE");
	    		 }
	    		 else if(profile.getProviderId().equals("password"))
	    		 {
	    			 session.addLinkedAccount("EMAIL");
	    		 }
	    	}
		}
	}
	
	/**
	 * Reports success and closes. When the launching game package equals this app's package, the
	 * result goes to the registered PairCallback, and inmd is saved as the game mobile id unless
	 * an account is being bound. Otherwise an explicit broadcast tells the fixed receiving package
	 * that the game login succeeded, with the partner code and game package.
	 */
	private void finishWithSuccess(String inmd, String actionType)
	{
		hideLoading();
		String appPacakename = SignInActivity.this.getApplication().getPackageName();
		Log.d(com.welriria.network.Constants.logTag, "appPacakename : " +appPacakename);
		Log.d(com.welriria.network.Constants.logTag, "mGamePackageName : " +gamePackageName);
		
		// For example, when launched with the game package extra set to this app's own package,
		// the first branch runs; when launched without extras, gamePackageName is null and the
		// broadcast branch runs.
		if(appPacakename.equals(gamePackageName))
		{
			Log.d(com.welriria.network.Constants.logTag, "finishActivityWithSuccess-Login at itselft with " + inmd);
			com.welriria.network.WelriRia.PairCallback callback = com.welriria.network.WelriRia.getInstance().getResultHandler();
			// With no registered handler the result cannot be delivered, so a restart hint is
			// shown instead.
			if(callback != null) { callback.onPair(inmd, actionType); } 
			else { showErrorDialog("Error!", "Please restart app and try again.");}
			
			if(!bindAccount)
			{
				//Save InMDCode from API for Play and ReConnect	//UserManager
				session.setGameMobileId(inmd);
			}
		}
		else
		{
			Log.d(com.welriria.network.Constants.logTag, "finishActivityWithSuccess-Login from other app " + inmd);

			//Broadcast the login success to the companion app
			Intent returnIntent = new Intent();
	 		returnIntent.setAction("com.ralvitec.mobileapp" + ".GAME_LOGIN");
 		// setPackage makes the broadcast explicit, so only receivers in that one package get it.
 		returnIntent.setPackage("com.ralvitec.mobileapp");
 		returnIntent.putExtra("playpassLoginGameResult", "true");
 		returnIntent.putExtra("partnerCode", partnerCode);
 		returnIntent.putExtra(SdkManager.getInstance().gamePackageNameKey, gamePackageName);
		sendBroadcast(returnIntent);
		}
		finish();
	}
	
	/**
	 * Reports failure the same way finishWithSuccess reports success. For this app's own package
	 * it calls the PairCallback's onFailure with the error text. For any other launcher it sends a
	 * broadcast carrying only "false"; the error text is not broadcast.
	 */
	private void finishWithFailure(String error)
	{
		hideLoading();
		String appPacakename = SignInActivity.this.getApplication().getPackageName();
		Log.d(com.welriria.network.Constants.logTag, "appPacakename : " +appPacakename);
		Log.d(com.welriria.network.Constants.logTag, "mGamePackageName : " +gamePackageName);
		
		if(appPacakename.equals(gamePackageName))
		{
			Log.d(com.welriria.network.Constants.logTag, "finishActivityWithFailure-Login at itselft with " + error );

			com.welriria.network.WelriRia.PairCallback callback = com.welriria.network.WelriRia.getInstance().getResultHandler();
			if(callback != null) { callback.onFailure(error); }
			else { showErrorDialog("Error!", "Please restart app and try again.");}
		}
		else
		{
			Log.d(com.welriria.network.Constants.logTag, "finishActivityWithFailure-Login at itselft with " + error);
			//Broadcast the login failure to the companion app
			Intent returnIntent = new Intent();
		 	returnIntent.setAction("com.ralvitec.mobileapp" + ".GAME_LOGIN");
	 		returnIntent.setPackage("com.ralvitec.mobileapp");
	 		returnIntent.putExtra("playpassLoginGameResult", "false");
			sendBroadcast(returnIntent);
		}
		finish();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		hideLoading();
		// Stops the Facebook trackers created in initFacebookLogin.
		accessTokenTracker.stopTracking();
		profileTracker.stopTracking();
	}
	
  	@Override
    public void onStart() 
    {
		AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.SignInActivity");
        super.onStart();
        // Attaching the listener makes Firebase report the current user right away. updateTexts
        // then reloads the labels, which covers a return from the language picker.
        if (authStateListener != null && firebaseAuth != null) 
        {
        	firebaseAuth.addAuthStateListener(authStateListener);
        }
        updateTexts();  
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Detaching here pairs with onStart, so the listener is only attached while the activity
        // is started.
        if (authStateListener != null && firebaseAuth != null) 
        {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }
    
	@Override
    public void onBackPressed() 
    {
    	// Back finishes the activity through the default handling and also reports "User Cancel"
    	// to the launcher.
    	super.onBackPressed();
    	finishWithFailure("User Cancel");
    }
    
  	//Language        
	private void updateTexts()
	{
		// Reloads every label from resources so a changed locale shows up; the catch keeps a
		// missing view from breaking onStart or applyLanguageSetting.
		try
        {
        	idEditText.setHint(R.string.signin_edittext_hint1);
        	passwordEditText.setHint(R.string.signin_edittext_hint2);
        	playIdLoginButton.setText(R.string.signin_button);
        	forgotPasswordText.setText(R.string.signin_forgot_password);
        	orText.setText(R.string.signin_or);
        	signUpText.setText(R.string.signup);
        	facebookLoginButton.setText(R.string.signin_button_facebook);
        	signInButton.setText(R.string.common_signin_button_text_long);
        }
        catch(Exception e)
        {
        	Log.d("error", e.toString());
        }
	}
	
	//set language
	private void applyLanguageSetting()
	{
		// Only country id "2" changes anything: it sets Thai as the default locale, updates the
		// base context's resources, and reloads the labels. An empty id, or any other value,
		// leaves the current locale as it is.
		String selectedId = session.getCountrySelectedId(); 
		if (!selectedId.equals(""))
        {
			if(selectedId.equals("2"))
	        {
				Configuration config = getBaseContext().getResources().getConfiguration();
				String lang = "th"; 
				Locale locale = new Locale(lang); 
				Locale.setDefault(locale); 
				
				// Configuration.setLocale exists from API 17; older versions set the public locale
				// field directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
				{
				    config.setLocale(locale); 
				} 
				else 
				{
				    config.locale = locale; 
				}
				
				getBaseContext().getResources().updateConfiguration(config ,getBaseContext().getResources().getDisplayMetrics());
				
				updateTexts();
	        }
        }
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Dismisses the loading dialog whenever the activity pauses, including when the Google
		// sign-in screen covers it.
		hideLoading();
	}
	
	//Helper method
	private void showErrorDialog(String title, String message)
	{
		// Skipped once the activity is finishing, because a dialog cannot be shown for a window
		// that is going away; the OK button only closes the dialog.
		if(!isFinishing())
		{
			new android.support.v7.app.AlertDialog.Builder(SignInActivity.this )
				.setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
				{ 
		            @Override
		            public void onClick(DialogInterface dialog, int which) {} })
		            .setIcon(android.R.drawable.ic_dialog_alert).show();
		}
	}
	
	//UserManager
	//Creat localprofile
	private UserData createLocalProfile(String inmd)
	{
		// Delivers the pairing for a different app straight away. It saves inmd as the game mobile
		// id unless an account is being bound, stores a new UserData whose profile holds only the
		// master id, and calls the result handler's onPair with "Success".
		if(!bindAccount)
    	{
	    	//Save InMDCode from API for Play and ReConnect //UserManager
	    	session.setGameMobileId(inmd);
    	}
		
		//Create New UserManager
		UserData context = new UserData();
		context.setProfile(new UserData.Profile());
		context.getProfile().setRalvitec_masterID(masterId);
		session.setUserProfile(context);//UserManager
		com.welriria.network.WelriRia.getInstance().getResultHandler().onPair(inmd, "Success");
		return context;
	}
	
	//******************
	// loading Screen
	//******************
	private void showLoading(String msg) 
	{
		// Any visible dialog is dismissed first, so at most one is shown. An existing but hidden
		// dialog is reused with the new message, and nothing is shown once the activity is
		// finishing.
		hideLoading();
		if(!isFinishing())
    	{
	        if (progressDialog == null)
	        {
	            this.progressDialog = new ProgressDialog(this);
	            this.progressDialog.setIndeterminate(true);
	            this.progressDialog.setCancelable(false);
	            this.progressDialog.setMessage("");
	        }
	        this.progressDialog.setMessage(msg);
	        this.progressDialog.show();
    	}
    }

    private void hideLoading()
    {
    	// Does nothing once the activity is finishing. It clears the reference only after
    	// dismissing a showing dialog, so a dialog that is not showing is kept for reuse.
    	if(!isFinishing())
    	{
	    	if (progressDialog != null && progressDialog.isShowing())
	    	{
	            progressDialog.dismiss();
	            progressDialog = null;
	        }
    	}
    }
    
    @Override
    protected void onResume()
    {
    	// Marks the resume time for the same app-start trace used in onCreate and onStart.
    	AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.SignInActivity");
    	super.onResume();
	}
}
