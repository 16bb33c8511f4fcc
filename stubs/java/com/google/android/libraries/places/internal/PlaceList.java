// Stand-in for the Google Places SDK for Android (the real one calls Google's server): reads the
// small place list in stubs/resources/places.tsv (on the class path as /places.tsv) that both the
// new Places stand-in and the old com.google.android.gms.location.places stand-in answer from.
package com.google.android.libraries.places.internal;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PlaceList {
    private static List<Place> places;

    private PlaceList() {
    }

    /** Every place of the list, in file order, with all fields. */
    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> read = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    PlaceList.class.getResourceAsStream("/places.tsv"), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split("\t");
                    read.add(new Place(f[0], f[1], f[2],
                            new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]))));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            places = read;
        }
        return places;
    }

    /** Up to five places, in file order, whose name or address holds the query in any case. */
    public static List<Place> search(String query) {
        String wanted = query.toLowerCase(Locale.ROOT);
        List<Place> found = new ArrayList<>();
        for (Place place : all()) {
            if (found.size() < 5 && (place.getName().toLowerCase(Locale.ROOT).contains(wanted)
                    || place.getAddress().toLowerCase(Locale.ROOT).contains(wanted))) {
                found.add(place);
            }
        }
        return found;
    }
}
