/*
 * Connects the Facebook Android SDK to native code. A lazily created singleton registers a
 * lifecycle actor that builds the callback manager, follows access-token changes and forwards SDK
 * login results to whichever handler was installed last. Login, logout, permission, Graph path,
 * deletion and game-request calls run asynchronously and report back only through the static
 * native methods, usually passing an error string or null. m_accessToken is the shared state: the
 * token tracker updates it and most methods check it first. Login and logout set handling flags
 * that the tracker reads to decide whether a token change completes a request through clia or
 * cloa.
 */
package com.welletec.android.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.lifecycle.DefaultLifecycleActor;
import com.welletec.fatapptrunk.lifecycle.LifecycleActor;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
	
	@Keep
	protected boolean handleOpenURL(String url, String sourceApplication)
	{
		return false;
	}

	/**
	 * These four fields are set together only by setConfigStrings, from the namespace and
	 * config[0] to config[2].
	 */
	private String mAppNamespace;
	private String mFacebookStoryShareLink;
	private String mFacebookAppLinkURL;
	private String mFacebookAppLinkImage;

	
	/**
	 * Created on the first getInstance call and never replaced afterwards.
	 */
	private static FacebookManager ms_Instance = null;
	
	/**
	 * Set by login and logout before they call the SDK. The token tracker clears a flag after
	 * calling clia or cloa, so a token change with no pending request reports nothing.
	 */
	private boolean mHandlingLoginRequest = false;
	private boolean mHandlingLogoutRequest = false;
	
	/**
	 * Mirrors the SDK's current token, and null means logged out. It is seeded in onCreate and
	 * rewritten on every token change. The Graph, login, logout and permission methods check it
	 * before doing anything.
	 */
	AccessToken m_accessToken;
	private static final String gLogTag = "FacebookManager";
	/**
	 * Each Log call is guarded by one of these flags. As static booleans they default to false.
	 */
	private static boolean gEnableDebugLogging;
	private static boolean gEnableInfoLogging;
	private static boolean gEnableErrorLogging;
	
	/**
	 * Replaced by login, requestReadPermission and requestPublishPermission. The single SDK
	 * callback registered in onCreate forwards to whichever handler was stored last, so an earlier
	 * request's handler stops hearing results.
	 */
	FacebookCallback<LoginResult> m_loginHandler;
	/**
	 * Created in onCreate. onActivityResult and presentDialog use it directly, so it must exist
	 * before either runs.
	 */
	CallbackManager m_callbackManager;

	private FacebookManager()
	{
	}
	
	public static FacebookManager getInstance()
	{
		// Only the first call creates the instance and registers the actor, so the actor is added
		// once. addActor runs later on the Lifecycle.gHandler thread, not before getInstance
		// returns.
		if (ms_Instance == null)
		{
			ms_Instance = new FacebookManager();
			// Registers the facebook lifecycle callbacks on the main handler.
			final LifecycleActor lifecycleActor = ms_Instance.getLifecycleActor();
			Lifecycle.gHandler.post(new Runnable() {
				@Override
				public void run() {
					Lifecycle.gActors.addActor(lifecycleActor);
				}
			});
		}
		return ms_Instance;
	}
			
	private LifecycleActor getLifecycleActor() {

		// Each actor keeps its trackers in its own fields. It writes m_callbackManager and
		// m_accessToken on the enclosing manager.
		return new DefaultLifecycleActor()
		{
			AccessTokenTracker accessTokenTracker;
			ProfileTracker profileTracker;
			@Override
			public void onCreate(Bundle savedInstanceState) {

				m_callbackManager = CallbackManager.Factory.create();
				
				accessTokenTracker = new AccessTokenTracker()
				{
					@Override
					protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken)
					{
						// The login flag is read in both branches, but the logout flag only when
						// the token becomes null. A logout request therefore completes only once
						// the token is gone: logout sets the flag, the SDK clears the token, and
						// the tracker calls slo, then cloa(null), then clears the flag.
						boolean loginPending;
						boolean logoutPending = false;
						
					        if (currentAccessToken != null) {
							if (gEnableDebugLogging) {
								Log.d(gLogTag, " SetLoggedIn");
							}
						    sli();
							// a pending login request is completed by this token change
							loginPending = getHandlingLoginRequest(FacebookManager.this);
						} else {
							if (gEnableDebugLogging) {
								Log.d(gLogTag, " SetLoggedOut");
							}
						    slo();
							loginPending = getHandlingLoginRequest(FacebookManager.this);
							logoutPending = getHandlingLogoutRequest(FacebookManager.this);
						}

						// Updated after sli or slo but before clia or cloa. Anything called during
						// clia or cloa therefore sees the new token.
						m_accessToken = currentAccessToken;
		
						if (loginPending) {
							// a login request was pending, so we have to make this callback
							if (gEnableDebugLogging) {
								Log.d(gLogTag, " CompletedLoginAttempt");
							}
							FacebookManager.clia(null);
							// we will also reset the handling flag
							setHandlingLoginRequest(FacebookManager.this, false);
						}
						if (logoutPending) {
							// if logged out succeeded then we have to make this callback
							if (gEnableDebugLogging) {
								Log.d(gLogTag, " CompletedLogoutAttempt");
							}
							FacebookManager.cloa(null);
							// we will also reset the handling flag
							setHandlingLogoutRequest(FacebookManager.this, false);
						}
					}
				};
				// make a note of the new (possibly nil) access token
		        m_accessToken = AccessToken.getCurrentAccessToken();
				
				// Its change handler does nothing. It is kept only so onDestroy can stop it along
				// with the token tracker.
				profileTracker = new ProfileTracker() {
				    @Override
				    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
				    }
				};

				// Register the callbacks for login events
				LoginManager.getInstance().registerCallback(m_callbackManager, new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// invoke success
						if (m_loginHandler != null) {
							m_loginHandler.onSuccess(loginResult);
						}
					}

					@Override
					public void onCancel() {
						// invoke cancel handler
						if (m_loginHandler != null) {
							m_loginHandler.onCancel();
						}
					}

					@Override
					public void onError(@NonNull FacebookException error) {
						// invoke error
						if (m_loginHandler != null) {
							m_loginHandler.onError(error);
						}
					}
				});
			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				// Login and dialog results come back as activity results. Passing them to the
				// callback manager is what fires the registered callbacks.
				m_callbackManager.onActivityResult(requestCode, resultCode, data);
			}
			
			@Override
			public void onDestroy() {
				accessTokenTracker.stopTracking();
				profileTracker.stopTracking();
			}

			@Override
			public void onResume() {
			}

			@Override
			public void onSaveInstanceState(Bundle outState) {
			}

			@Override
			public void onPause() {
			}
		};
	}

	/**
	 * Native entry points. The async requests report every result through these, and a null error
	 * string means success.
	 */
	static native void dif();
	static native void dir(Bundle result);
	static native void dis();
	static native void sli();
	static native void slo();
	static native void clia(String errStr);
	static native void cloa(String errStr);
	static native void cdip(String errStr);
	static native void gprs();
	static native void gpr(String[] rowValues);
	static native void gpre();
	static native void cgp(String errStr);
	static native void cfpr(boolean ok);
	static native void crep(String errStr);
	static native void rupp(String perms);
	static native void css(boolean valid, String token, String userID);
	static native void cder(String errStr);
	static native void des();
	static native String grl();

	/**
	 * Logs the message, plus the localized message and the cause when present, only if error
	 * logging is on. login's error handler uses it.
	 */
	protected void outputErrorDetails(Exception ex)
	{
		if (gEnableErrorLogging) {
			Log.e(gLogTag, "Failed Request");
			Log.e(gLogTag, "Err message: " + ex.getMessage());
			if (ex.getLocalizedMessage() != null) {
				Log.e(gLogTag, "Localized err: " + ex.getLocalizedMessage());
			}
			if (ex.getCause() != null) {
				Log.e(gLogTag, "Err cause: " + ex.getCause());
			}
		}
	}

	/**
	 * The code line joins the code and subcode with a dot. For example, code 190 with subcode 463
	 * prints "190.463".
	 */
	protected void outputErrorDetails(FacebookRequestError error)
	{
		if (gEnableErrorLogging) {
			Log.e(gLogTag, "Failed Request");
			Log.e(gLogTag, "Err message: " + error.getErrorMessage());
			Log.e(gLogTag, "Err code: " + error.getErrorCode() + "." + error.getSubErrorCode());
			Log.e(gLogTag, "Err category: " + error.getCategory());
			Log.e(gLogTag, "Err type: " + error.getErrorType());
		}
	}

	
	/**
	 * Joins the fields with commas and adds ".type(large)" to each "picture" entry. For example,
	 * {"name","picture"} becomes "name,picture.type(large)", and an empty array sends no fields
	 * parameter. Without a token, cgp("No access token") is called and no request is made.
	 */
	@Keep
	protected void startGraphPathRequest(String[] fields, String path) {
		if (m_accessToken != null) {
			Bundle params = new Bundle();

			if (fields.length > 0) {
				StringBuilder fieldsStr = new StringBuilder();

				fieldsStr.append(fields[0]);
				if( fields[0].equals("picture") ) {
					fieldsStr.append(".type(large)");
				}
				for (int i = 1; i < fields.length; ++i) {
					fieldsStr.append(",");
					fieldsStr.append(fields[i]);
					if( fields[i].equals("picture") ) {
						fieldsStr.append(".type(large)");
					}
				}
				params.putString("fields", fieldsStr.toString());
			}

			// Runs when the async request finishes. Each branch ends in exactly one cgp call: null
			// after the rows are returned, or an error or JSON message otherwise.
			GraphRequest request = GraphRequest.newGraphPathRequest(m_accessToken, path, response -> {
				String errStr;
				if (response.getError() != null) {
					errStr = response.getError().getErrorMessage();
					outputErrorDetails(response.getError());
				} else {
					if (gEnableDebugLogging) {
						Log.i(gLogTag, "Response: "+response);
					}
					try {
						returnGraphPathResult(response.getJSONObject(), fields);
						errStr = null;
					} catch (JSONException ex) {
						errStr = ex.getLocalizedMessage();
					}
				}
				cgp(errStr);
			});
			request.setParameters(params);
			request.executeAsync();
		} else {
			cgp("No access token");
		}
	}


	/**
	 * A "picture" value is read from picture.data.url, the nested object a picture field returns.
	 * Any column that is missing or of the wrong shape yields "".
	 */
	private String extractValueInColumn(JSONObject json, String column)
	{
		String ret = "";

		try {
			if (column.equals("picture")) {
				ret = json.getJSONObject(column).getJSONObject("data").getString("url");
			} else {
				ret = json.getString(column);
			}
		} catch(JSONException ex) {
			// missing or unreadable fields yield an empty value
		}
		return ret;
	}

	/**
	 * rowValues must be at least as long as columns. Values are written by position, so gpr
	 * receives them in the order the fields were requested.
	 */
	private void extractValuesByColumnIntoArray(String[] rowValues, JSONObject row, String[] columns) throws JSONException
	{
		for( int i = 0; i < columns.length; ++i ) {
			rowValues[i] = extractValueInColumn(row, columns[i]);
		}
	}

	/**
	 * Calls gprs, then gpr once per usable row, then gpre. gpre sits in a finally block so it runs
	 * even if an exception escapes. When result is null, none of the three is called, and the
	 * caller only calls cgp.
	 */
	protected void returnGraphPathResult(JSONObject result, String[] columns) throws JSONException
	{
		if (gEnableDebugLogging) {
			Log.i(gLogTag, "GraphPath Request Success");
		}

		if (result != null) {
			gprs();
			try {
				// The same array is refilled for every row, so each gpr call sees values that are
				// valid only until the next row overwrites them.
				String firstColumn = columns[0];
				String[] rowValues = new String[columns.length];

				// A "data" array is treated as a list of rows, and anything else as a single row.
				// For example, {"data":[{"id":"1"},{"name":"x"}]} with columns {"id","name"}
				// reports ["1",""] and skips the second row because it has no "id".
				if (result.has("data")) {
					JSONArray dataArray = result.getJSONArray("data");

					int numberOfRows = dataArray.length();

					if (gEnableDebugLogging) {
						Log.i(gLogTag, "Facebook returned " + numberOfRows + " rows...");
					}
					for (int i = 0; i < numberOfRows; ++i) {
						try {
							JSONObject row = dataArray.getJSONObject(i);
							// rows without the first column are skipped
							row.getString(firstColumn);
							extractValuesByColumnIntoArray(rowValues, row, columns);

							gpr(rowValues);
						} catch (JSONException ex) {
						}
					}
				} else {
					try {
						result.getString(firstColumn);
						extractValuesByColumnIntoArray(rowValues, result, columns);

						gpr(rowValues);
					} catch (JSONException ex) {
					}
				}
			} finally {
				gpre();
			}
		}
	}

	/**
	 * Requests /<userId>/permissions and collects the granted names with commas. For example,
	 * email granted, user_friends declined and public_profile granted give "email,public_profile".
	 * rupp receives the list, then crep(null) follows. On a Graph error, rupp is skipped and crep
	 * gets the message.
	 */
	@Keep
	protected void refreshPermissions() {
		if( m_accessToken != null ) {
			GraphRequest request =
				GraphRequest.newGraphPathRequest(
					m_accessToken,
					"/"+m_accessToken.getUserId()+"/permissions",
					response -> {
						String errStr = null;
						if (response.getError() != null) {
							errStr = response.getError().getErrorMessage();
							outputErrorDetails(response.getError());
						} else {
							if (gEnableDebugLogging) {
								Log.i(gLogTag, "Response: " + response);
							}
							StringBuilder grants = new StringBuilder("");
							try {
								JSONObject result = response.getJSONObject();
								if (result.has("data")) {
									JSONArray dataArray = result.getJSONArray("data");
									int numberOfObjects = dataArray.length();
									for (int i = 0; i < numberOfObjects; ++i) {
										JSONObject permissionJson = dataArray.getJSONObject(i);
										String permission = permissionJson.getString("permission");
										String statusStr = permissionJson.getString("status");
										if (statusStr.equals("granted")) {
											if (grants.length() > 0) {
												grants.append("," + permission);
											} else {
												grants.append(permission);
											}
										}
									}
								}
							} catch (JSONException ex) {
								errStr = ex.getLocalizedMessage();
							}
			  				// Also reached after a JSON failure, in which case rupp gets the names
			  				// gathered before the failure and crep gets the message.
			  				rupp(grants.toString());
						}
						crep(errStr);
					}
				);
			request.executeAsync();
		} else {
			crep("No access token");
		}
	}
	
	// on success, calls cfpr(true) , on 
	// failure calls cfpr(false)
	@Keep
	protected void requestReadPermission(String perm)
	{
		// Replacing m_loginHandler routes the shared SDK login callback here until another request
		// replaces it.
		m_loginHandler = new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// invoke success
				FacebookManager.cfpr(true);
			}

			@Override
			public void onCancel() {
				// invoke cancel handler
				FacebookManager.cfpr(false);
			}

			@Override
			public void onError(@NonNull FacebookException error) {
				// invoke error
				FacebookManager.cfpr(false);
			}
		};
		LoginManager.getInstance().logInWithReadPermissions(Lifecycle.gActivity, Collections.singletonList(perm));
	}

	// no result is reported, neither on success nor on failure
	@Keep
	protected void requestPublishPermission(String perm)
	{
		// Even these empty handlers replace whatever handler a pending login had installed.
		m_loginHandler = new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(@NonNull FacebookException error) {
			}
		};
		LoginManager.getInstance().logInWithPublishPermissions(Lifecycle.gActivity, Collections.singletonList(perm));
	}
	
	// returns the access token's permissions, each followed by a space
	@Keep
	protected String getPermissions() {
		if( m_accessToken == null ) {
			return "";
		}
		Set<String> perms = m_accessToken.getPermissions();
		StringBuilder permLst = new StringBuilder();
		for( String perm : perms ) {
			permLst.append(perm);
			permLst.append(" ");
		}
		return permLst.toString();
	}
	
	// calls cdip when done, or cancelled
	@Keep
	protected void presentDialog(String dialogType, String msg, Bundle params)
	{
		// Only "request", when the SDK can show the dialog, opens a dialog. In that case cdip
		// comes later from the dialog callback; every other path calls cdip immediately with a
		// message.
		if( dialogType == null ) {
			FacebookManager.cdip("Error in PresentDialog: no type given.");
		}
		else if( dialogType.equals("feed") ) {
			FacebookManager.cdip("Can not show feed dialog");
		}
		else if( dialogType.equals("request") ) {
			if( GameRequestDialog.canShow() ) {
				GameRequestDialog dialog = new GameRequestDialog(Lifecycle.gActivity);
				GameRequestContent.Builder builder = new GameRequestContent.Builder();
				
				builder.setMessage(msg);
				// "title" and "objectId" are optional, and other keys in params are ignored.
				if( params.containsKey("title") ) {
					builder.setTitle(params.getString("title"));
				}
				builder.setFilters(GameRequestContent.Filters.APP_USERS); // limit to app users
				builder.setActionType(GameRequestContent.ActionType.ASKFOR); // ask for something
				if( params.containsKey("objectId") ) {
					builder.setObjectId(params.getString("objectId")); // request for a particular object
				}
				
				// Uses the shared callback manager, so the result arrives through the actor's
				// onActivityResult. Success calls dir then cdip(null), cancel calls dis then
				// cdip(null), and an error calls only cdip with the message.
				dialog.registerCallback(m_callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
					@Override
					public void onSuccess(GameRequestDialog.Result result) {
						returnDialogResultFromObject(result);
						FacebookManager.cdip(null);
					}

					@Override
					public void onCancel() {
						FacebookManager.dis();
						FacebookManager.cdip(null);
					}

					@Override
					public void onError(@NonNull FacebookException error) {
						FacebookManager.cdip(error.getLocalizedMessage());
					}
				});
				dialog.show(builder.build());
			}
			else
			{
				FacebookManager.cdip("Can not show game request dialog");
			}
		}
		else
		{
			FacebookManager.cdip("Error in PresentDialog: type not recognised.");
		}
	}
	
	/**
	 * The bundle holds "request" only when the result carries a request ID; otherwise dir receives
	 * an empty bundle.
	 */
	protected void returnDialogResultFromObject(GameRequestDialog.Result result)
	{
		Bundle resultBundle = new Bundle();
		if( result != null && result.getRequestId() != null ) {
			resultBundle.putString("request", result.getRequestId());
		}
		dir(resultBundle);
	}
	
	/**
	 * With a token, login calls sli and then clia(null) straight away. Without a token in silent
	 * mode, it calls slo and clia(null) with no UI. Otherwise it starts an SDK login and
	 * completion comes from the token tracker.
	 */
	@Keep
	protected void login(boolean silentMode)
	{
		if (gEnableDebugLogging) {
			Log.d(gLogTag, "login, silent? "+silentMode);
		}
		if( m_accessToken == null ) {
			if( silentMode ) {
				if (gEnableDebugLogging) {
					Log.d(gLogTag, " SetLoggedOut(silent)");
				}
				slo();
				if (gEnableDebugLogging) {
					Log.d(gLogTag, " CompletedLoginAttempt(silent)");
				}
				clia(null);
			} else {
				// Must be set before the SDK login starts so the tracker's token change reports
				// the result through clia(null).
				mHandlingLoginRequest = true;
				if (gEnableDebugLogging) {
					Log.d(gLogTag, "attempting to open session with read permissions");
				}
				m_loginHandler = new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						// invoke success
						if (gEnableDebugLogging) {
							Log.d(gLogTag, "  permissions "+loginResult.getRecentlyGrantedPermissions());
							// completion is reported once the access token changes
						}
					}

					@Override
					public void onCancel() {
						// user has cancelled the login request
						if (gEnableDebugLogging) {
							Log.d(gLogTag, " CompletedLoginAttempt(cancelled)");
						}
						// Cancel and error change no token, so these handlers clear the flag and
						// call clia themselves.
						mHandlingLoginRequest = false;
						clia(null);
					}

					@Override
					public void onError(@NonNull FacebookException error) {
						// report the error as the result of the login attempt
						FacebookManager.this.outputErrorDetails(error);
						if (gEnableDebugLogging) {
							Log.d(gLogTag, " CompletedLoginAttempt(error)");
						}
						mHandlingLoginRequest = false;
						clia(error.getLocalizedMessage());
					}
				};
				LoginManager.getInstance().logInWithReadPermissions(Gateway.getActivity(), Arrays.asList("public_profile", "user_friends"));
			}
		} else {
			if (gEnableDebugLogging) {
				Log.d(gLogTag, " SetLoggedIn(already-logged-in)");
			}
			sli();
			if (gEnableDebugLogging) {
				Log.d(gLogTag, " CompletedLoginAttempt(already-logged-in)");
			}
			clia(null);
		}
	}

	/**
	 * Without a token, logout calls slo and cloa(null) at once. Otherwise it sets the flag and
	 * logs out of the SDK, and the tracker then sees the null token and calls slo and cloa(null).
	 */
	@Keep
	protected void logout()
	{
		if (gEnableDebugLogging) {
			Log.d(gLogTag, "logout");
		}
		if( m_accessToken == null ) {
			if (gEnableDebugLogging) {
				Log.d(gLogTag, " SetLoggedOut(already-logged-out)");
			}
			slo();
			if (gEnableDebugLogging) {
				Log.d(gLogTag, " CompletedLogoutAttempt(already-logged-out)");
			}
			cloa(null);
		} else {
			mHandlingLogoutRequest = true;
			if (gEnableDebugLogging) {
				Log.d(gLogTag, "logout: logOut()");
			}
			LoginManager.getInstance().logOut();
		}
	}
		
	/**
	 * Returns null, not "", when there is no token.
	 */
	@Keep
	protected String getAccessToken() {
		String accessToken = null;
		if( m_accessToken != null ) {
			accessToken = m_accessToken.getToken();
		}
		return accessToken;
	}

	/**
	 * Reads com.facebook.sdk.ApplicationId from the application's manifest metadata. If the
	 * package lookup throws NameNotFoundException, it prints the stack trace and returns "".
	 */
	@Keep
	protected String getAppID() {
		Context ctx = Lifecycle.gApplicationContext;
		final String packageName = ctx.getPackageName();
		try {
			final String appID = ctx.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA)
					.metaData.getString("com.facebook.sdk.ApplicationId");
			return appID;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		return "";
	}

	/**
	 * Without a token, both havePermission and deniedPermission return false, so a permission
	 * counts as neither granted nor declined before login.
	 */
	@Keep
	protected boolean havePermission(String permissionID) {
		if( m_accessToken != null ) {
			return m_accessToken.getPermissions().contains(permissionID);
		} else {
			return false;
		}
	}

	@Keep
	protected boolean deniedPermission(String permissionID) {
		if( m_accessToken != null ) {
			return m_accessToken.getDeclinedPermissions().contains(permissionID);
		} else {
			return false;
		}
	}

	/**
	 * config must hold at least three entries, read in the order share link, app link URL, app
	 * link image.
	 */
	@Keep
	protected void setConfigStrings(String namespace, String[] config) {
		mAppNamespace = namespace;
		mFacebookStoryShareLink = config[0];
		mFacebookAppLinkURL = config[1];
		mFacebookAppLinkImage = config[2];
	}
	
	/**
	 * Needs a token that includes "publish_actions"; otherwise cder gets the reason and no request
	 * is sent. On success, des runs, then cder(null); on a Graph error, only cder with the message
	 * runs.
	 */
	@Keep
	protected void startDeletionRequest(String objectID) {
		if( (m_accessToken != null) && m_accessToken.getPermissions().contains("publish_actions") ) {
			GraphRequest request =
				GraphRequest.newDeleteObjectRequest(
					m_accessToken,
					objectID,
					response -> {
						String errStr = null;
						if (response.getError() != null) {
							errStr = response.getError().getErrorMessage();
							outputErrorDetails(response.getError());
						} else {
							if (gEnableDebugLogging) {
								Log.i(gLogTag, "Response: "+response);
							}
							des();
						}						
						cder(errStr);						
					}
				);
			request.executeAsync();
		}
		else
		{
			if( m_accessToken == null ) {
				cder("No access token");
			}
			else {
				cder("Permissions not granted: publish_actions");
			}
		}
	}
	
	
	/**
	 * These static accessors let the token tracker read and clear the flags through
	 * FacebookManager.this.
	 */
	static boolean getHandlingLoginRequest(FacebookManager inst) {
		return inst.mHandlingLoginRequest;
	}

	static boolean getHandlingLogoutRequest(FacebookManager inst) {
		return inst.mHandlingLogoutRequest;
	}

	static void setHandlingLoginRequest(FacebookManager inst, boolean value) {
		inst.mHandlingLoginRequest = value;
	}

	static void setHandlingLogoutRequest(FacebookManager inst, boolean value) {
		inst.mHandlingLogoutRequest = value;
	}
	
	static boolean isDebugLoggingEnabled() {
		return gEnableDebugLogging;
	}
}
