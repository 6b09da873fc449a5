// Stand-in for the consent SDK's ConsentDebugSettings: built and handed on, nothing more.
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
	public static class Builder {
		public Builder(Context context) {
		}

		public ConsentDebugSettings build() {
			return new ConsentDebugSettings();
		}
	}
}
