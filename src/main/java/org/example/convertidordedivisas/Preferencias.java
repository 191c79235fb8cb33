/*
 * Settings screen built from the preferencias XML resource, where the currency choices such as
 * divisa2 are edited.
 */
package org.example.convertidordedivisas;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Preferencias extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferencias);
    }
}
