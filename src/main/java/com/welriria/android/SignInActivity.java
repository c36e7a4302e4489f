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

import com.facebook.ab;
import com.facebook.r;
import com.facebook.u;
import com.facebook.y;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.v;
import com.google.firebase.auth.x;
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

public class SignInActivity extends android.support.v7.app.d
{
	com.google.firebase.auth.o firebaseUser = null;
	private FirebaseAuth firebaseAuth;
	private FirebaseAuth.a authStateListener;
	public static UserManager session;
	private com.google.firebase.database.e userRef;
	public static GoogleApiClient googleApiClient;
	//Widget
	private EditText idEditText, passwordEditText;
	private Button playIdLoginButton, facebookLoginButton; 
	private LinearLayout countryLayout, orLayout;
	private TextView  forgotPasswordText, orText, signUpText, countryText;
	private ImageView countryImage;
	Button signInButton;
	com.facebook.f callbackManager;
	
	//Facebook
	com.facebook.a accessToken;
	com.facebook.e accessTokenTracker;
	ab profileTracker;

	private ProgressDialog progressDialog;
	
	//Wait Vericy Email
	private String playIdEmail;
	
	//playpass params
	boolean bindAccount;
	String partnerCode, serviceId, uid;
	String gamePackageName, referrer;
	String masterId; //UserManager
	private boolean isPhoneLogin = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		AppStartTrace.setLauncherActivityOnCreateTime("com.welriria.android.SignInActivity");
		android.support.v7.app.f.a(true);
        super.onCreate(savedInstanceState);
        com.facebook.o.a(getApplicationContext());
        setContentView(ResourceIds.LayoutIds.signin_layout);
        
        firebaseAuth = FirebaseAuth.getInstance();
        
        //Get connection params 
        Intent intentRecevier = getIntent();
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
    		partnerCode = com.welriria.network.Constants.sdkName;
			serviceId = com.welriria.network.Constants.sdkVersion;
			uid = com.welriria.network.WelriRia.getInstance().getAndroidId(getApplicationContext());
			bindAccount = false; 

    	}
    	
		Log.d(com.welriria.network.Constants.logTag, "Singin Activity");
		Log.d(com.welriria.network.Constants.logTag, "PartnerCode : " + partnerCode);
		Log.d(com.welriria.network.Constants.logTag, "ServiceID : " + serviceId);
		
		 //Initial User class
        session = new UserManager(this);
        
        //For loginFirebase result
       	authStateListener = new FirebaseAuth.a()
       	{
   		    @Override
   		    public void a(FirebaseAuth firebaseAuth)
   		    {
   		        firebaseUser = firebaseAuth.a();
   		        if (firebaseUser != null)  //Signin
   		        {
   		            // User is signed in
   		            Log.d("login", "onAuthStateChanged:signed_in:" + firebaseUser.a());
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
       	bindViews();
	   	applyLanguageSetting();
    }
	
	
	private void initFacebookLogin()
	{
		callbackManager = com.facebook.f.a.a();
       	accessTokenTracker = new com.facebook.e()
    	{
			@Override
			protected void a(com.facebook.a oldAccessToken, com.facebook.a currentAccessToken) {}
		};
		accessToken = com.facebook.a.a();
		
		profileTracker = new ab()
		{
			@Override
			protected void a(y oldProfile, y currentProfile) 
			{
				if(oldProfile ==  null) {}
				else { Log.d("facebook", "oldProfile = "+oldProfile.c());}
				
				if(currentProfile ==  null) {}
				else {Log.d("facebook", "currentProfile = "+currentProfile.c());}
				}
		};
		
		com.facebook.login.i.a().a(callbackManager, new com.facebook.i<com.facebook.login.k>() 
		{
            @Override
            public void a(com.facebook.login.k loginResult) 
            {
            	Log.d("Success","Login");
            	firebaseAuthWithFacebook(loginResult);
            }

            @Override
            public void a()
            {
            	Toast.makeText(AppContextHolder.getInstance().getContext(), "Login Cancel", Toast.LENGTH_LONG).show();
            	finishWithFailure("user cancel");
            }

			@Override
			public void a(com.facebook.k exception) 
			{
				Toast.makeText(AppContextHolder.getInstance().getContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
				finishWithFailure(exception.toString());
			}
		});
	}
	
	private void initGoogleLogin()
	{
       	//Google+
       	GoogleSignInOptions gso = new GoogleSignInOptions.a(GoogleSignInOptions.d)
                .a(getResources().getString(com.welriria.android.ResourceIds.StringRes.web_client_id_2))
                .a(new Scope("https://www.googleapis.com/auth/plus.login"))
                .a(new Scope("https://www.googleapis.com/auth/plus.me"))
                .b()
                .d();
        
       	googleApiClient = new GoogleApiClient.a(this)
                .a(this, new GoogleApiClient.c()
                {
					@Override
					public void a(com.google.android.gms.common.a connectionResult) {}
				})
                .a(com.google.android.gms.auth.api.a.e, gso)
                .b();
       	
       signInButton = (Button) findViewById(ResourceIds.ViewIds.sign_in_button);
   	   signInButton.setOnClickListener(new View.OnClickListener() 
   	   {			
   			@Override
   			public void onClick(View v) 
   			{
   				showLoading("Loading, please wait...");	
   				Intent signInIntent = com.google.android.gms.auth.api.a.h.a(googleApiClient);
   				startActivityForResult(signInIntent, 9001);
   			}
   	   });
	}
	
	private void bindViews()
	{
		 //Find Views ID
		idEditText = (EditText)findViewById(ResourceIds.ViewIds.txtID);
		passwordEditText = (EditText)findViewById(ResourceIds.ViewIds.txtPass);
		playIdLoginButton = (Button)findViewById(ResourceIds.ViewIds.loginPlayIDBtn);		
		facebookLoginButton = (Button)findViewById(ResourceIds.ViewIds.login_button);
		countryLayout = (LinearLayout)findViewById(ResourceIds.ViewIds.selectCountryRow);
		forgotPasswordText = (TextView)findViewById(ResourceIds.ViewIds.textForgotPassword);
		orText = (TextView)findViewById(ResourceIds.ViewIds.textOr);
		signUpText = (TextView)findViewById(ResourceIds.ViewIds.textSignUp);
		countryText = (TextView)findViewById(ResourceIds.ViewIds.textSelectCountry);
		countryImage = (ImageView)findViewById(ResourceIds.ViewIds.countryImg);
		orLayout = (LinearLayout)findViewById(ResourceIds.ViewIds.rowOr);
		
		//Hide sign up and social login options
		if(SdkManager.getInstance().isDifferentApp(SignInActivity.this))
        {
			forgotPasswordText.setVisibility(android.view.View.INVISIBLE);
			signUpText.setVisibility(android.view.View.INVISIBLE);
			if(orText != null)orText.setVisibility(android.view.View.INVISIBLE);
			if(orLayout != null)orLayout.setVisibility(android.view.View.INVISIBLE);
			
			facebookLoginButton.setVisibility(android.view.View.INVISIBLE);
			signInButton.setVisibility(android.view.View.INVISIBLE);
			countryLayout.setVisibility(android.view.View.INVISIBLE);
        }
		
		setClickListeners();
		
	}
	
	public void forgotPassword(View v)
	{
		Intent intent =  new Intent(this, WebForgotPasswordActivity.class);
		startActivity(intent);
	}
	
	private void setClickListeners()
	{
		//When click playID login button
		playIdLoginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View he) 
			{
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
					isPhoneLogin = isPhoneNumber(id);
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
		        com.facebook.login.i.a().a(SignInActivity.this, Arrays.asList("email", "public_profile", "user_friends"));
			}
		});
		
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
	
	private void requestFacebookProfile(com.facebook.a accessToken, com.facebook.login.k loginResult)
	{
		//Requet create graph api
		r graphRequest = r.a(loginResult.a(), new r.c()
		{
			@Override
			public void a(final JSONObject object, u response) 
			{
				loginWithFacebookProfile(accessToken, object, response);
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,first_name,last_name,link,birthday,gender,email,timezone,locale,is_verified");
		graphRequest.a(parameters);
		graphRequest.h();
	}
	
	private void loginWithFacebookProfile(com.facebook.a accessToken, JSONObject facebookProfile, u response)
	{
		showLoading("Loading, please wait...");
		LinkedHashMap<String,String> formData = new LinkedHashMap<String,String>();
        
		//Send to API Login for Get MasterID
		String masterIdValue = com.welriria.network.Constants.fbPrefix + accessToken.h();
		try
		{
			formData.put(com.welriria.network.Constants.keyFbId, accessToken.h());
			formData.put(com.welriria.network.Constants.keyName, facebookProfile.has("first_name") ? facebookProfile.getString("first_name") : "");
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
	
	        String joinString = com.welriria.network.WelriRia.getInstance().joinValuesWithKey(formData);
	        formData.put(com.welriria.network.Constants.keyApiKey, com.welriria.network.WelriRia.getInstance().onFailure(joinString));
	        
	        List<NameValuePair> nameValueParms = com.welriria.network.WelriRia.getInstance().toNameValuePairs(formData);
	        String fullApi = (com.welriria.network.Constants.sslEnabled ? com.welriria.network.Constants.loginUrl : com.welriria.network.Constants.backupLoginUrl) + com.welriria.network.Constants.fbLoginApi;
	        com.welriria.network.WelriRia.getInstance().getClient().execute(fullApi, nameValueParms, new HttpRequest.Callback()
			{
				@Override
				public void onSuccess(com.google.a.o result) 
				{
					hideLoading();
					Log.d(com.welriria.network.Constants.logTag, "Login with : " +result.toString());
					
					//Check error_code
					if(result.b("error_code").f() == 0)
					{
						com.a.a.a.a.c().a(new com.a.a.a.p().a("Login Facebook").a(true));
						masterId = masterIdValue; //UserManager
						String inmd = result.b("inmd").c();
						
						//Save login to share preference
						session.setUserLogin("FACEBOOK");
						registerUserDevice(inmd);
						recordLoginProviders();
					}
					else if(result.b("error_code").f() == 10002
							|| result.b("error_code").f() == 10003
							|| result.b("error_code").f() == 30004)
					{
						finishWithFailure(result.b("error_code").c());
						logOutFacebook();
					}
					else
					{
						hideLoading();
						showErrorDialog("GameHub",com.welriria.network.WelriRia.getInstance().getStringResource(getApplicationContext(),
						getString(ResourceIds.StringRes.ralvitec_error_prefix) + "40000")  );
						logOutFacebook();
					}				
				}
    
				@Override
				public void onFailure(String error) 
				{
					 super.onFailure(error);
					 com.a.a.a.a.c().a(new com.a.a.a.p().a("Login Facebook").a(false));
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
			com.a.a.a.a.c().a(new com.a.a.a.p().a("Login Facebook").a(false));
			hideLoading();
			finishWithFailure( e.getMessage());
			logOutFacebook();
		}
	}
	

	//Check for mobile number
	private boolean isPhoneNumber(String id)
	{
		boolean isPhone = true;
		
		if(Pattern.matches("[a-zA-Z]+", id) || (id.length() < 6 || id.length() > 13) )
		{
			isPhone = false;
		}
		return isPhone;
	}

	private void loginWithAccount(String id, String password, String uid, String partnerCode, String serviceId)
	{
		fetchIpAndLogin(id, password, uid, partnerCode, serviceId);
	}
	
	private void fetchIpAndLogin(final String id, final String password, final String uid, final String partnerCode ,final String serviceId)
	{
		HttpRequest httpRequest = new HttpRequest(false);
		httpRequest.execute(com.welriria.network.Constants.ip2LocationUrl, null, new HttpRequest.Callback()
		{
			@Override
			public void onSuccess(com.google.a.o result) 
			{
				if(result.a("IP"))
				{
					String ipAdddress = result.b("IP").c();
					Log.d(com.welriria.network.Constants.logTag, "loginWithGameHubAPIFlow - getIPAddress : " +ipAdddress);
					
					loginWithPlayId(id, password, uid, partnerCode, serviceId, ipAdddress);
				}
			}

			@Override
			public void onFailure(String error) 
			{
				super.onFailure(error);
				showErrorDialog("GameHub",com.welriria.network.WelriRia.getInstance().getStringResource(getApplicationContext(),
						getString(ResourceIds.StringRes.ralvitec_error_prefix) + "40000"));
			} 
		});
	}
	
	private void loginWithPlayId(String id, String password, String uid, String partnerCode, String serviceId, String ipAdddress)
	{
		//Save input for firebase
		playIdEmail = id;
		
		//Start call login api here
		showLoading("Loading, please wait...");
		LinkedHashMap<String,String> formData = new LinkedHashMap<String,String>();
        
		formData.put(com.welriria.network.Constants.keyId, id);
		formData.put(com.welriria.network.Constants.keyToken, com.welriria.network.WelriRia.getInstance().onFailure(password));
        formData.put(com.welriria.network.Constants.keyAppKey, uid);
        formData.put(com.welriria.network.Constants.keyPartnerCode, partnerCode);
        formData.put(com.welriria.network.Constants.keyServiceId, serviceId);
        formData.put(com.welriria.network.Constants.keyDate, com.welriria.network.WelriRia.getInstance().getFormattedDate());
        formData.put(com.welriria.network.Constants.keyIp, ipAdddress); 

        String joinString = com.welriria.network.WelriRia.getInstance().joinValuesWithKey(formData);
        formData.put(com.welriria.network.Constants.keyApiKey, com.welriria.network.WelriRia.getInstance().onFailure(joinString));
        
        List<NameValuePair> nameValueParms = com.welriria.network.WelriRia.getInstance().toNameValuePairs(formData);
        com.welriria.network.WelriRia.getInstance().getClient().execute((com.welriria.network.Constants.sslEnabled ? com.welriria.network.Constants.loginUrl : com.welriria.network.Constants.backupLoginUrl) + com.welriria.network.Constants.loginApi, nameValueParms, new HttpRequest.Callback()
		{
			@Override
			public void onSuccess(com.google.a.o result) 
			{
				Log.d(com.welriria.network.Constants.logTag, "Login with : " +result.toString());
				
				//Check error_code
				try
				{
					if(result.b("error_code").f() == 0)
					{
						com.a.a.a.a.c().a(new com.a.a.a.p().a("Login PlayID").a(true));

						//Set Save login type to share preference
						if(isPhoneLogin) { session.setUserLogin("PHONE");}
						else { session.setUserLogin("EMAIL");}
						
						masterId = result.b("master_id").c();//UserManager
						
						String emailFirebase, passwordFirebase;
						passwordFirebase = masterId.split("\\.")[1];
						emailFirebase = result.b("master_id").c() + 
										com.welriria.network.Constants.emailDomain;
						
						String inmd = result.b("inmd").c();
						
						//Check email in firebase
						checkFirebaseEmail(emailFirebase, passwordFirebase, inmd);
						
						//Clear wait verify data
						session.clearEmailWaitingForVerify();
					}
					else if(result.b("error_code").f() == 20003
							|| result.b("error_code").f() == 20004
							|| result.b("error_code").f() == 30001)
					{
						hideLoading();
						showErrorDialog("GameHub",com.welriria.network.WelriRia.getInstance().getStringResource(getApplicationContext(),
								getString(ResourceIds.StringRes.ralvitec_error_prefix) + result.b("error_code").c()));
					}
					else if(result.b("error_code").f() == 20008
							|| result.b("error_code").f() == 20009)
					{
						hideLoading();
						//open Verify Email Activity
						openVerifyEmail();
					}
					else if(result.b("error_code").f() == 30004
							|| result.b("error_code").f() == 10003)
					{
						hideLoading();
						finishWithFailure(result.b("error_code").c());
					}
					else
					{
						hideLoading();
						showErrorDialog("GameHub",com.welriria.network.WelriRia.getInstance().getStringResource(getApplicationContext(),
								getString(ResourceIds.StringRes.ralvitec_error_prefix) + "40000"));
					}
				}
				catch (Exception e) { com.a.a.a.a.c().a(new com.a.a.a.p().a("Login PlayID").a(false));
						hideLoading(); 
						showErrorDialog("GameHub", "Error occurred. Please try again.");}
			}
			
			@Override
			public void onFailure(String error) 
			{
				 super.onFailure(error); 
				 com.a.a.a.a.c().a(new com.a.a.a.p().a("Login PlayID").a(false));
				 Log.d(com.welriria.network.Constants.logTag, "Login(Failure) with : " +error);
				 Toast.makeText(AppContextHolder.getInstance().getContext(), error, Toast.LENGTH_SHORT).show(); 
				 
				 showErrorDialog(getString(ResourceIds.StringRes.playpass_title_dialog), error);
				 hideLoading();
			}
		});
	}
	
	private void openVerifyEmail()
	{
		Intent intent = new Intent(this, VerifyEmailActivity.class);
		intent.putExtra("email", playIdEmail);
		startActivity(intent);
	}
	
	private void checkFirebaseEmail(final String emailFirebase, final String passwordFirebase, final String inmd)
	{
		try
		{
			firebaseAuth.a(emailFirebase).a(new com.google.android.gms.f.b<v>()
			{
				@Override
				public void a(final com.google.android.gms.f.f<v> task) 
				{
					if(task.b())
					{
						if(task.c().a().size() >= 1)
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
						signUpFirebaseWithEmail(emailFirebase, passwordFirebase, masterId);
					}
				}
			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d(com.welriria.network.Constants.logTag, "Something wrong - Error in step check email regist in firebase yet ");
			signUpFirebaseWithEmail(emailFirebase, passwordFirebase, masterId);
		}
	}
	
	private void signInFirebaseWithEmail(final String emailFirebase, final String passwordFirebase, final String inmd)
	{
		try
		{
			//Sign in in Firebase
			firebaseAuth.a(emailFirebase, passwordFirebase).a(SignInActivity.this, new com.google.android.gms.f.b<com.google.firebase.auth.b>()
			{
				@Override
				public void a(com.google.android.gms.f.f<com.google.firebase.auth.b> task) 
				{
					if (!task.b())
					{
						// there as been an error:
						Log.d(com.welriria.network.Constants.logTag, "Login With firebase - " +"signInWithEmail:Not Successful : " + task.d() );
						Toast.makeText(AppContextHolder.getInstance().getContext(),"Authentication failed : " + task.d().getMessage(),Toast.LENGTH_SHORT).show();
						finishWithFailure(task.d().getMessage());
						hideLoading();
					}
					else
					{
						Log.d(com.welriria.network.Constants.logTag, "Login With firebase - " + "signInWithEmail:Successful : " );
						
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
					firebaseAuth.b(emailFirebase, passwordFirebase).a(this, new com.google.android.gms.f.b<com.google.firebase.auth.b>()
					{
						@Override
						public void a(com.google.android.gms.f.f<com.google.firebase.auth.b> task) 
						{
							Log.d("test", "createUserWithEmail:onComplete:" + task.b());
							if (!task.b())
							{
								String er = task.d().toString();
								String[] erarr = er.split(":");
								Toast.makeText(AppContextHolder.getInstance().getContext(),"Authentication failed : " + erarr[1],Toast.LENGTH_SHORT).show();
								finishWithFailure(erarr[1]);
								hideLoading();
							}
							
							if (task.b())
							{
								//Sign In after success
								firebaseAuth.a(emailFirebase, passwordFirebase).a(SignInActivity.this, new com.google.android.gms.f.b<com.google.firebase.auth.b>()
								{
									@Override
									public void a(com.google.android.gms.f.f<com.google.firebase.auth.b> task) 
									{
										Log.d("test", "signUpWithEmail:onComplete:" + task.b());
										if (!task.b())
										{
											Log.w("test", "signUpWithEmail", task.d());
											Toast.makeText(AppContextHolder.getInstance().getContext(),"Authentication failed : " + task.d().getMessage(),Toast.LENGTH_SHORT).show();
											finishWithFailure(task.d().getMessage());
											hideLoading();
										}
										
										if (task.b())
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
		
	private void firebaseAuthWithFacebook(com.facebook.login.k loginResult) 
	{
		final com.facebook.a token = loginResult.a();
		
    	Log.d(com.welriria.network.Constants.logTag, "Facebook User ID : " + token.h());
    	
    	showLoading("Loading, please wait...");
    	com.google.firebase.auth.a credential = com.google.firebase.auth.f.a(token.b());
    	try 
    	{
	    	firebaseAuth.a(credential).a(this, new com.google.android.gms.f.b<com.google.firebase.auth.b>()
		    {
		        @Override
		        public void a(com.google.android.gms.f.f<com.google.firebase.auth.b> task)
		        {
		            Log.d("facebook", "signInWithCredential:onComplete:" + task.b());
		
		            if (!task.b())
		            {
		            	Log.w("test", "signInWithCredential", task.d());
		            	
		            	try 
		            	{
						  throw task.d();
						} 
		            	catch(com.google.firebase.auth.m collision)
						{
							collision.printStackTrace();
						 	hideLoading();
						 	finishWithFailure("This email address is already in use with Google. Please Sign in by Google or try again with other email address");
						}
		            	catch(Exception e)
		            	{
		            		e.printStackTrace();
		            		Toast.makeText(AppContextHolder.getInstance().getContext(),"Authentication failed : " + task.d().getMessage(), Toast.LENGTH_LONG).show();
		            		hideLoading();
		            		finishWithFailure(task.d().getMessage());
		            	}
		            }
		            
		            if (task.b())
		            {
		            	Toast.makeText(AppContextHolder.getInstance().getContext(), "Authentication Facebook Success.", Toast.LENGTH_SHORT).show();  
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
	
	private void signOutGoogle(Context context) 
	{
		Intent signOutIntent = new Intent(context, SignOutGoogleActivity.class);
		signOutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(signOutIntent);
    }
	
	private void logOutFacebook()
	{
		com.facebook.login.i.a().b();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Pass the activity result to the Facebook callback manager.
        callbackManager.a(requestCode, resultCode, data);
        
		//Check google login
		if (requestCode == 9001)
		{
			try
			{
				 com.google.android.gms.auth.api.signin.b result = com.google.android.gms.auth.api.a.h.a(data);
				 if(result.c()) 
				 {
					GoogleSignInAccount acct = result.b();
					Log.d(com.welriria.network.Constants.logTag, "Google Account ID : " + acct.a());
					hideLoading();
					firebaseAuthWithGoogle(acct);
				} 
				else
				{
					Toast.makeText(AppContextHolder.getInstance().getContext(),"result = " + result.a().b(), Toast.LENGTH_SHORT).show();
					hideLoading();
					finishWithFailure(result.a().b());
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
	
	private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) 
	{
		Log.d("login", "firebaseAuthWithGoogle:" + acct.a());
		
	    final com.google.firebase.auth.a credential = com.google.firebase.auth.s.a(acct.b(), null);
	    try
	    {
	    	firebaseAuth.a(credential).a(this, new com.google.android.gms.f.b<com.google.firebase.auth.b>()
	    	{
	        @Override
	        public void a(com.google.android.gms.f.f<com.google.firebase.auth.b> task)
	        {
	        	Log.d("login", "signInWithCredential:onComplete:" + task.b());
	            if (!task.b())
	            {
	                Log.w("login", "signInWithCredential", task.d());
	                try 
	            	{
					  throw task.d();
					} 
	            	catch(com.google.firebase.auth.m collision)
					{
						collision.printStackTrace();
					 	hideLoading();
					 	finishWithFailure("This email address is already in use with Facebook. Please Sign in by Facebook or try again with other email address");
					}
	            	catch(Exception e)
	            	{
	            		e.printStackTrace();
	            		Toast.makeText(AppContextHolder.getInstance().getContext(),"Authentication failed : " + task.d().getMessage(), Toast.LENGTH_LONG).show();
	            		hideLoading();
	            		finishWithFailure(task.d().getMessage());
	            	}
	            }
	            
	            if (task.b())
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
	
	private void sendGoogleLoginRequest(GoogleSignInAccount account)
	{
		showLoading("Loading, please wait...");
		
		//Send to API Login for Get MasterID
		LinkedHashMap<String,String> formData = new LinkedHashMap<String,String>();
        String masterIdValue = com.welriria.network.Constants.ggPrefix + account.a();
        
        //ENCODE TOKEN
        String encodeToken = com.welriria.network.WelriRia.getInstance().onFailure(account.b() + com.welriria.network.Constants.recordSeparator + com.welriria.network.WelriRia.getInstance().getTokenSuffix());
         
        try
        {
	        formData.put(com.welriria.network.Constants.keyGgId, account.a());
	        formData.put(com.welriria.network.Constants.ggKeyEmail, account.c());
	        formData.put(com.welriria.network.Constants.ggKeyVerifiedEmail, "0");
	        formData.put(com.welriria.network.Constants.ggKeyName, account.d());
	        formData.put(com.welriria.network.Constants.ggKeyGivenName, account.e());
	        formData.put(com.welriria.network.Constants.ggKeyFamilyName, account.f());
	        formData.put(com.welriria.network.Constants.ggKeyLink, "");
	        formData.put(com.welriria.network.Constants.ggKeyPicture, account.g() == null ? "" : account.g().toString());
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
 	        
 	        String joinString = com.welriria.network.WelriRia.getInstance().joinValuesWithKey(formData);
 	        formData.put(com.welriria.network.Constants.keyApiKey, com.welriria.network.WelriRia.getInstance().onFailure(joinString));
 	        
 	        List<NameValuePair> nameValueParms = com.welriria.network.WelriRia.getInstance().toNameValuePairs(formData);
 	        String fullApi = (com.welriria.network.Constants.sslEnabled ? com.welriria.network.Constants.loginUrl : com.welriria.network.Constants.backupLoginUrl) + com.welriria.network.Constants.ggLoginApi;
 			com.welriria.network.WelriRia.getInstance().getClient().execute(fullApi, nameValueParms, new HttpRequest.Callback()
 			{
 				@Override
 				public void onSuccess(com.google.a.o result) 
 				{
 					hideLoading();
 					Log.d(com.welriria.network.Constants.logTag, "Login with : " +result.toString());
 					
 					if(result.a("error_code"))
 					{
 	 					//Check error_code
 	 					if(result.b("error_code").f() == 0)
 	 					{
 	 						com.a.a.a.a.c().a(new com.a.a.a.p().a("Login Google").a(true));
 	 						masterId = masterIdValue; //UserManager
 	 						String inmd = result.b("inmd").c();
 	 						
 	 						//Set Save login type Values	//UserManager  
 	 						session.setUserLogin("GOOGLE");
 	 						
 	 						registerUserDevice(inmd);
 	 						recordLoginProviders();
 	 					}
 	 					else if(result.b("error_code").f() == 10002
 	 							|| result.b("error_code").f() == 10003
 	 							|| result.b("error_code").f() == 30004)
 	 					{
 	 						finishWithFailure(result.b("error_code").c());
 	 						signOutGoogle(getApplicationContext());
 	 					}
 	 					else
 	 					{
 	 						showErrorDialog("GameHub",com.welriria.network.WelriRia.getInstance().getStringResource(getApplicationContext(),
									getString(ResourceIds.StringRes.ralvitec_error_prefix) + "40000"));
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
 					 com.a.a.a.a.c().a(new com.a.a.a.p().a("Login Google").a(false));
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
        	com.a.a.a.a.c().a(new com.a.a.a.p().a("Login Google").a(false));
        	Log.d(com.welriria.network.Constants.logTag, "Login(Failure) with : " +e.getMessage());
        	Toast.makeText(AppContextHolder.getInstance().getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        	hideLoading();
 			finishWithFailure(e.getMessage());
 			signOutGoogle(getApplicationContext());
        }
	}
	
	private void registerUserDevice(final String inmd)
	{
		if(SdkManager.getInstance().isDifferentApp(SignInActivity.this))
        {
			com.onesignal.w.b(false);
			//Do call game remote login
			createLocalProfile(inmd);
		}
		
		com.onesignal.w.a(new com.onesignal.w.c()
		{
			@Override
			public void a(final String userId, String registrationId) 
			{
				Log.d(com.welriria.network.Constants.logTag, "OneSignal ID:" + userId);
				if (registrationId != null)
					Log.d("debug", "registrationId:" + registrationId);
				else
					Log.d("debug", "registrationId: null");
				
				if (firebaseUser != null)
				{
					final String uid = firebaseUser.a();
					final String oneSignalId = userId;
					final String deviceId = com.welriria.network.WelriRia.getInstance().getAndroidId(getApplicationContext()); 

					//Get user in Firebase
					userRef = com.google.firebase.database.g.a().b();
					userRef.a("users").a(uid).b(new com.google.firebase.database.n()
					{
						@Override
						public void a(com.google.firebase.database.b snapshot) 
						{
							if (snapshot.a() == false)
							{
								// Create user
								 Log.d(com.welriria.network.Constants.logTag, "New user In firebase"); 
								 Map<String, Object> map = new HashMap<>();
								 
								 map.put("users/" + uid + "/onesignalId/" + deviceId , oneSignalId); 
								 map.put("users/" + uid + "/online/", true);
								 map.put("users/" + uid + "/photoURL/", firebaseUser.d() == null ? "https://firebasestorage.googleapis.com/v0/b/sample-project.example/o/ico_profile_photo.png?alt=media&token=DOWNLOAD_TOKEN_PLACEHOLDER" :  
										(firebaseUser.d().getSchemeSpecificPart().startsWith("https:") ? firebaseUser.d().getSchemeSpecificPart() : "https:" + firebaseUser.d().getSchemeSpecificPart()));
								 map.put("users/" + uid + "/profile/name/", firebaseUser.c() == null ? "" : firebaseUser.c());
								 map.put("users/" + uid + "/profile/" + com.welriria.network.Constants.masterIdPrefKey + "/", masterId); 
								 
								 userRef.a(map, new com.google.firebase.database.e.a()
								 {
									@Override
									public void a(com.google.firebase.database.c databaseError, com.google.firebase.database.e databaseReference) 
									{
										if(databaseError != null)
										{
											Log.d(com.welriria.network.Constants.logTag, databaseError.b());
											finishWithFailure(databaseError.b());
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
								UserData userData = snapshot.a(UserData.class);
								UserData.Profile profile = userData.getProfile();
								if(profile == null) { profile = new UserData.Profile(); }
								
								//Update the email of the login provider	//UserManager
								switch (session.getUserLogin()) 
								{
								case "FACEBOOK":
									userRef.a("users").a(uid).a("profile").a("facebookEmail").a((Object) firebaseUser.e());
									profile.setFacebookEmail(firebaseUser.e());
									break;
									
								case "GOOGLE":
									userRef.a("users").a(uid).a("profile").a("googleEmail").a((Object) firebaseUser.e());
									profile.setGoogleEmail(firebaseUser.e());
									break;
									
								default: // PlayID
									userRef.a("users").a(uid).a("profile").a("playIDEmail").a((Object) playIdEmail);
									profile.setPlayIDEmail(playIdEmail);
									break;
								}
								 
								//Check and Update uerManager
								userRef.a("users").a(uid).a("profile").a(com.welriria.network.Constants.masterIdPrefKey).a((Object) masterId);
								profile.setRalvitec_masterID(masterId);
								
								//Update device data
								userRef.a("users").a(uid).a("onesignalId").a(deviceId).a((Object) oneSignalId); 
								Map<String, String> tempMap;
								tempMap = userData.getOnesignalId() == null ? new HashMap<String, String>() : userData.getOnesignalId();
							    tempMap.put(deviceId, oneSignalId);
							    userData.setOnesignalId(tempMap);
								
								//Create UserManager
								userData.setProfile(profile);
								session.setUserProfile(userData);
								
								SdkManager.getInstance().signOut(SignInActivity.this, new SdkManager.LogoutCallback()
								{
									@Override
									public void onSuccess() {}
									@Override
									public void onFailure(String error) {}
								});
								
								if(!SdkManager.getInstance().isDifferentApp(SignInActivity.this))
						        {
									finishWithSuccess(inmd, "Login Success");
								}
							}
						}

						@Override
						public void a(com.google.firebase.database.c databaseError) {
							Log.w("testdb", "getUser:onCancelled", databaseError.c());
							hideLoading();
							finishWithFailure(databaseError.b());
						}
					});

					hideLoading();
					finish();
				}
				else
				{
					finishWithFailure("Null User");
				}
			}
		});
	}
	
	private void recordLoginProviders()
	{
		if(firebaseUser != null)
		{
	    	for(x profile : firebaseUser.k())
	    	{
	    		 Log.d("test", "ProvideId = " + profile.b() + " , UID = " + profile.a() + " , Email = " + profile.e());
	    		 
	    		 if(profile.b().equals("facebook.com"))
	    		 {
	    			 session.addLinkedAccount("FACEBOOK");
	    		 }
	    		 else if(profile.b().equals("google.com"))
	    		 {
	    			 session.addLinkedAccount("GOOGLE");
	    		 }
	    		 else if(profile.b().equals("password"))
	    		 {
	    			 session.addLinkedAccount("EMAIL");
	    		 }
	    	}
		}
	}
	
	private void finishWithSuccess(String inmd, String actionType)
	{
		hideLoading();
		String appPacakename = SignInActivity.this.getApplication().getPackageName();
		Log.d(com.welriria.network.Constants.logTag, "appPacakename : " +appPacakename);
		Log.d(com.welriria.network.Constants.logTag, "mGamePackageName : " +gamePackageName);
		
		if(appPacakename.equals(gamePackageName))
		{
			Log.d(com.welriria.network.Constants.logTag, "finishActivityWithSuccess-Login at itselft with " + inmd);
			com.welriria.network.WelriRia.PairCallback callback = com.welriria.network.WelriRia.getInstance().getResultHandler();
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
 		returnIntent.setPackage("com.ralvitec.mobileapp");
 		returnIntent.putExtra("playpassLoginGameResult", "true");
 		returnIntent.putExtra("partnerCode", partnerCode);
 		returnIntent.putExtra(SdkManager.getInstance().gamePackageNameKey, gamePackageName);
		sendBroadcast(returnIntent);
		}
		finish();
	}
	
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
			if(callback != null) { callback.onError(error); }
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
		accessTokenTracker.b();
		profileTracker.b();
	}
	
  	@Override
    public void onStart() 
    {
		AppStartTrace.setLauncherActivityOnStartTime("com.welriria.android.SignInActivity");
        super.onStart();
        if (authStateListener != null && firebaseAuth != null) 
        {
        	firebaseAuth.a(authStateListener);
        }
        updateTexts();  
    }
    
    @Override
    public void onStop() {
        super.onStop();
        if (authStateListener != null && firebaseAuth != null) 
        {
            firebaseAuth.b(authStateListener);
        }
    }
    
	@Override
    public void onBackPressed() 
    {
    	super.onBackPressed();
    	finishWithFailure("User Cancel");
    }
    
  	//Language        
	private void updateTexts()
	{
		try
        {
        	idEditText.setHint(com.welriria.android.ResourceIds.StringRes.signin_edittext_hint1);
        	passwordEditText.setHint(com.welriria.android.ResourceIds.StringRes.signin_edittext_hint2);
        	playIdLoginButton.setText(com.welriria.android.ResourceIds.StringRes.signin_button);
        	forgotPasswordText.setText(com.welriria.android.ResourceIds.StringRes.signin_forgot_password);
        	orText.setText(com.welriria.android.ResourceIds.StringRes.signin_or);
        	signUpText.setText(com.welriria.android.ResourceIds.StringRes.signup);
        	facebookLoginButton.setText(com.welriria.android.ResourceIds.StringRes.signin_button_facebook);
        	signInButton.setText(com.welriria.android.ResourceIds.StringRes.common_signin_button_text_long);
        }
        catch(Exception e)
        {
        	Log.d("error", e.toString());
        }
	}
	
	//set language
	private void applyLanguageSetting()
	{
		String selectedId = session.getCountrySelectedId(); 
		if (!selectedId.equals(""))
        {
			if(selectedId.equals("2"))
	        {
				Configuration config = getBaseContext().getResources().getConfiguration();
				String lang = "th"; 
				Locale locale = new Locale(lang); 
				Locale.setDefault(locale); 
				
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
		hideLoading();
	}
	
	//Helper method
	private void showErrorDialog(String title, String message)
	{
		if(!isFinishing())
		{
			new android.support.v7.app.c.a(SignInActivity.this )
				.a(title).b(message)
				.a(android.R.string.ok, new DialogInterface.OnClickListener() 
				{ 
		            @Override
		            public void onClick(DialogInterface dialog, int which) {} })
		            .a(android.R.drawable.ic_dialog_alert).c();
		}
	}
	
	//UserManager
	//Creat localprofile
	private UserData createLocalProfile(String inmd)
	{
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
    	AppStartTrace.setLauncherActivityOnResumeTime("com.welriria.android.SignInActivity");
    	super.onResume();
	}
}
