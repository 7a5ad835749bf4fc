// Stand-in for the Facebook SDK's GraphResponse: not the real library; what a GraphRequest's
// callback receives.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject mJSONObject;
	private final FacebookRequestError mError;

	public GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
		mJSONObject = jsonObject;
		mError = error;
	}

	/** Null when the request failed. */
	public JSONObject getJSONObject() {
		return mJSONObject;
	}

	/** Null when the request succeeded. */
	public FacebookRequestError getError() {
		return mError;
	}

	@Override
	public String toString() {
		return "GraphResponse{json=" + mJSONObject + ", error=" + mError + "}";
	}
}
