// Stand-in for the consent SDK's ConsentForm: only the listener the app passes in.
package com.google.android.ump;

public class ConsentForm {
	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError error);
	}
}
