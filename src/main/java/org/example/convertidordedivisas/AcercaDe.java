/*
 * Activity that only shows the acercade layout; MainActivity's about menu item opens it.
 */
package org.example.convertidordedivisas;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AcercaDe extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acercade);
    }
}
