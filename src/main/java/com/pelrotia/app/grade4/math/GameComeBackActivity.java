/*
 * Shows a closeable notice with a title and a message built from a string resource.
 */
package com.pelrotia.app.grade4.math;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrotia.app.grade4.math.widget.CloseableActivity;

public class GameComeBackActivity extends CloseableActivity implements
        View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getString(R.string.come_back_activity));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_come_back);

        setupCloseButton();

        TextView textView = (TextView) findViewById(R.id.textView);
        // Passes 10 as the format argument of the sorry_max_scrape message.
        textView.setText(getString(R.string.sorry_max_scrape, 10));

    }

}
