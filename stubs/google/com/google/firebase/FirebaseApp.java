// Stand-in for Google's Firebase client (com.google.firebase:firebase-common), which works only
// with Google Play services and Google's servers. Only the member the app calls.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp instance;

	public static FirebaseApp initializeApp(Context context) {
		if (instance == null) {
			instance = new FirebaseApp();
		}
		return instance;
	}
}
