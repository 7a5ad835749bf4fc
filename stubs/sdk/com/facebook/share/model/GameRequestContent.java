// Stand-in for the Facebook SDK's GameRequestContent: not the real library; holds what the app
// puts in a game request.
package com.facebook.share.model;

/**
 * Unlike the SDK's class, it carries no recipients or data, and each enum keeps one constant where
 * the SDK's enums have several.
 */
public final class GameRequestContent {

	public enum Filters {
		APP_USERS
	}

	public enum ActionType {
		ASKFOR
	}

	private final String mMessage;
	private final String mTitle;
	private final Filters mFilters;
	private final ActionType mActionType;
	private final String mObjectId;

	private GameRequestContent(Builder builder) {
		mMessage = builder.mMessage;
		mTitle = builder.mTitle;
		mFilters = builder.mFilters;
		mActionType = builder.mActionType;
		mObjectId = builder.mObjectId;
	}

	@Override
	public String toString() {
		return "GameRequestContent{message=" + mMessage + ", title=" + mTitle + ", filters=" + mFilters
				+ ", actionType=" + mActionType + ", objectId=" + mObjectId + "}";
	}

	public static class Builder {
		private String mMessage;
		private String mTitle;
		private Filters mFilters;
		private ActionType mActionType;
		private String mObjectId;

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		public Builder setFilters(Filters filters) {
			mFilters = filters;
			return this;
		}

		public Builder setActionType(ActionType actionType) {
			mActionType = actionType;
			return this;
		}

		public Builder setObjectId(String objectId) {
			mObjectId = objectId;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
