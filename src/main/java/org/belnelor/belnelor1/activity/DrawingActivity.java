/*
 * Shows DrawingFragment as the whole content view, with the screen orientation locked and a custom
 * action bar. Both the custom back button and the Up item set MessageHelperController.from to 5
 * and return to TabsActivity on its "write_email" tab, clearing the activities above it.
 */
package org.belnelor.belnelor1.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.belnelor.belnelor1.R;
import org.belnelor.belnelor1.controller.MessageHelperController;
import org.belnelor.belnelor1.fragment.DrawingFragment;
import org.belnelor.belnelor1.util.Debugger;
import org.belnelor.belnelor1.util.UtilsAndroid;
import org.belnelor.belnelor1.util.UtilsImages;

public class DrawingActivity extends BaseClass {

    private static final String TAG = "DrawingActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Debugger.d("ActName", "DrawingActivity");

        // Replaces android.R.id.content, so no layout is set here; the fragment supplies the
        // screen.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new DrawingFragment()).commit();

        UtilsAndroid.lockScreenOrientation(this);

        actionBarSetting();
    }

    private void actionBarSetting() {
        UtilsImages.setActionBarBackground(getSupportActionBar(), this);

        // Inflated with no parent; setCustomView attaches it, after which its parent is the
        // toolbar adjusted below.
        ViewGroup actionBar = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_actionbar, null);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBar);

        // btnBack is found through the activity only after setCustomView has attached the inflated
        // bar.
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the Up item in onOptionsItemSelected; both paths set the same
                // value and extra.
                MessageHelperController.from = 5;

                Intent intent = new Intent(DrawingActivity.this, TabsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("setTab", "write_email");
                startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.app_name);
        
        // remove the toolbar's default padding and content insets around the custom view
        Toolbar toolbar = (Toolbar) actionBar.getParent();
        toolbar.setPadding(0, 0, 0, 0);
        toolbar.setContentInsetsAbsolute(0, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Debugger.d(TAG, "onConfigurationChanged() Called");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                MessageHelperController.from = 5;

                intent = new Intent(this, TabsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("setTab", "write_email");
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
