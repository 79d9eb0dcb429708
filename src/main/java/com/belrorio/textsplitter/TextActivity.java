/*
 * Shows the text passed in the "TEXT" extra in a single text view under a toolbar whose up arrow
 * closes the screen.
 */
package com.belrorio.textsplitter;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shows the "TEXT" extra, scrollable.
 */
public class TextActivity extends AppCompatActivity {

    public static final String TAG = "TextActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        Toolbar tTopBar = findViewById(R.id.tTopBar);
        setSupportActionBar(tTopBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        // Without extras, the view keeps its layout text; a missing "TEXT" key shows an empty
        // string.
        if (extras != null) {
            TextView tText = findViewById(R.id.tText);
            tText.setText(extras.getString("TEXT", ""));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow finishes this screen and returns to whichever screen started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
