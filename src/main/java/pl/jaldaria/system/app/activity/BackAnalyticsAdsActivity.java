package pl.jaldaria.system.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

/**
 * An AnalyticsAdsActivity with Up navigation: the home button finishes the screen.
 */
@SuppressLint("Registered")
public abstract class BackAnalyticsAdsActivity extends AnalyticsAdsActivity {

    /**
     * After onCreate, so a toolbar the screen set as its action bar gets the Up button too.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
