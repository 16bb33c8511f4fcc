// Stand-in for the old Google Places API of Google Play services (no longer served): answers come
// from the small place list in stubs/resources/places.tsv, like the new Places stand-in.
// One answer: the place id and "name, address". The style argument is not applied (the app passes
// null).
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String placeId;
    private final String fullText;

    AutocompletePrediction(String placeId, String fullText) {
        this.placeId = placeId;
        this.fullText = fullText;
    }

    public String getPlaceId() {
        return placeId;
    }

    public CharSequence getFullText(CharacterStyle matchStyle) {
        return fullText;
    }
}
