// Stand-in for Unity LevelPlay's LevelPlayInitRequest: not the real library; the app key and the
// ad formats set up the legacy way.
package com.unity3d.mediation;

import java.util.ArrayList;
import java.util.List;

public class LevelPlayInitRequest {

	private final String mAppKey;
	private final List<LevelPlay.AdFormat> mLegacyAdFormats;

	private LevelPlayInitRequest(String appKey, List<LevelPlay.AdFormat> legacyAdFormats) {
		mAppKey = appKey;
		mLegacyAdFormats = legacyAdFormats;
	}

	@Override
	public String toString() {
		return "LevelPlayInitRequest{appKey=" + mAppKey + ", legacyAdFormats=" + mLegacyAdFormats + "}";
	}

	public static class Builder {
		private final String mAppKey;
		private final List<LevelPlay.AdFormat> mLegacyAdFormats = new ArrayList<>();

		public Builder(String appKey) {
			mAppKey = appKey;
		}

		public Builder withLegacyAdFormats(List<LevelPlay.AdFormat> legacyAdFormats) {
			mLegacyAdFormats.addAll(legacyAdFormats);
			return this;
		}

		public LevelPlayInitRequest build() {
			return new LevelPlayInitRequest(mAppKey, new ArrayList<>(mLegacyAdFormats));
		}
	}
}
