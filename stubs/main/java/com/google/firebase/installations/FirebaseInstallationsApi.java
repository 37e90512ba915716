// Stand-in for Firebase's installations API type, by which the app's components find
// FirebaseInstallations.
package com.google.firebase.installations;

public interface FirebaseInstallationsApi
{
}
