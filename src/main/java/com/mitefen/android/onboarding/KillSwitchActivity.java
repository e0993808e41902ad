/*
 * Shows a blocking screen, filled by KillSwitchViewFragment, while the remote config flag
 * "app_version_disabled" is true. Each time the activity resumes it forces a config refresh and
 * re-reads the flag. Once the flag reads false, it opens the home screen in a new task.
 */
package com.mitefen.android.onboarding;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.application.MiteFenApplication;

/**
 * An activity that tells the user the version of the app is out of date
 */
public class KillSwitchActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_killswitch);
        // Add the fragment only on first creation, because after recreation the fragment manager
        // restores it and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.insertFragmentHere, KillSwitchViewFragment.newInstance(), "KillSwitchViewFragment")
                    .commit();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        MiteFenApplication.forceRemoteConfigRefresh();
        if (!MiteFenApplication.getRemoteConfig().getBoolean("app_version_disabled")) {
            Intent activityIntent = new Intent(this, HomescreenActivity.class);
            // Clearing the task removes this screen and anything behind it, so Back from the home
            // screen cannot return here.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(activityIntent);
            finish();
        }
    }
}
