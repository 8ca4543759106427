package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's remote message: the sender (g()) and the data map (f()) taken from the
 * extras of the intent that delivered it.
 */
public class q {

    private final String from;
    private final Map<String, String> data = new HashMap<>();

    q(Bundle extras) {
        from = extras.getString("from");
        for (String key : extras.keySet()) {
            if (!key.equals("from")) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
    }

    public String g() {
        return from;
    }

    public Map<String, String> f() {
        return data;
    }
}
