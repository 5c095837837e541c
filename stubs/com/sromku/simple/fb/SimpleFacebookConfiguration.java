/*
 * Stand-in for the com.sromku.simple.fb library (see SimpleFacebook): the app's Facebook
 * settings. The stand-in signs in nowhere, so it keeps none of them.
 */
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration {

	public static class Builder {
		public Builder setAppId(String appId) {
			return this;
		}

		public Builder setNamespace(String namespace) {
			return this;
		}

		public Builder setPermissions(Permission[] permissions) {
			return this;
		}

		public SimpleFacebookConfiguration build() {
			return new SimpleFacebookConfiguration();
		}
	}
}
