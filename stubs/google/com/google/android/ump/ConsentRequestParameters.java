// Stand-in for the consent SDK's ConsentRequestParameters: the values the app sets.
package com.google.android.ump;

/**
 * Values are kept but, unlike the SDK, cannot be read back.
 */
public class ConsentRequestParameters {
	private ConsentDebugSettings debugSettings;
	private boolean tagForUnderAgeOfConsent;

	public static class Builder {
		private final ConsentRequestParameters params = new ConsentRequestParameters();

		public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
			params.debugSettings = settings;
			return this;
		}

		public Builder setTagForUnderAgeOfConsent(boolean underAge) {
			params.tagForUnderAgeOfConsent = underAge;
			return this;
		}

		public ConsentRequestParameters build() {
			return params;
		}
	}
}
