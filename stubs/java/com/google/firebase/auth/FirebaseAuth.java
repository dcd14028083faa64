// Stand-in for Firebase's FirebaseAuth, which no registry here serves: only a field's type.
package com.google.firebase.auth;

public class FirebaseAuth {
}
