package android.content.res;

// The framework's Configuration, declared for the app's binder interfaces.
parcelable Configuration;
