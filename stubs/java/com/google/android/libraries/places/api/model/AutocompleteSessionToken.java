// Stand-in for the Google Places SDK for Android (the real one calls Google's server): answers come
// from the small place list in stubs/resources/places.tsv.
// A session token; the stand-in does not bill sessions, so it carries nothing.
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {
    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
