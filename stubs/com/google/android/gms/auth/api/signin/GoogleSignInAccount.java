// Stand-in for Google Sign-In (no Google account here): an account, which never exists here.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private GoogleSignInAccount() {
    }

    public String getDisplayName() {
        return null;
    }

    public String getEmail() {
        return null;
    }
}
