package pl.jaldaria.system.advertising;

import android.annotation.SuppressLint;
import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the advertising base activity, whose ad service isn't rebuilt here: it shows no ad.
 */
@SuppressLint("Registered")
public abstract class AdsActivity extends AppCompatActivity {
}
