// Stand-in for Digits' AuthConfig: what Digits.authenticate is given.
package com.digits.sdk.android;

/**
 * Keeps only callback and phone number; build() accepts a null callback, unlike Digits.
 */
public class AuthConfig {
    final AuthCallback authCallback;
    final String phoneNumber;

    private AuthConfig(Builder builder) {
        authCallback = builder.authCallback;
        phoneNumber = builder.phoneNumber;
    }

    public static class Builder {
        private AuthCallback authCallback;
        private String phoneNumber;

        public Builder withAuthCallBack(AuthCallback authCallback) {
            this.authCallback = authCallback;
            return this;
        }

        public Builder withPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public AuthConfig build() {
            return new AuthConfig(this);
        }
    }
}
