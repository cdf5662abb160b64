package android.os;

// The framework's Bundle, declared for the app's binder interfaces (the build runs aidl without
// the framework's preprocessed file).
parcelable Bundle;
