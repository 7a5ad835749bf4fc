// Stand-in for the Facebook SDK's LoginResult: not the real library; what the local sign-in of
// LoginManager hands to its callback.
package com.facebook.login;

import java.util.Set;

public class LoginResult {

	private final Set<String> mRecentlyGrantedPermissions;

	public LoginResult(Set<String> recentlyGrantedPermissions) {
		mRecentlyGrantedPermissions = recentlyGrantedPermissions;
	}

	public Set<String> getRecentlyGrantedPermissions() {
		return mRecentlyGrantedPermissions;
	}
}
