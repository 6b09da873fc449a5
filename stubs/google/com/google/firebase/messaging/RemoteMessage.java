// Stand-in for Google's RemoteMessage (firebase-messaging, not served here): the data of one push
// message, as the push host hands it in.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
	private final Map<String, String> data;

	public RemoteMessage(Map<String, String> data) {
		this.data = data;
	}

	public Map<String, String> getData() {
		return data;
	}
}
