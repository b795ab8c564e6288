/*
 * Hosts the screen for adding or editing an entry. It reads the saved theme number and applies the
 * matching style before super.onCreate. It sets up a toolbar whose title depends on whether an
 * entry id was passed. It makes sure an AddEditEntryFragment sits in contentFrame, then creates an
 * AddEditEntryPresenterImpl that joins that fragment to the SQLite repository. The intent extras
 * EDIT_ENTRY_ID and BABY_ID default to -1, and BABY_NAME and BABY_DATE default to null; an entry
 * id of -1 means add mode.
 */
package com.gmail.bigmeapps.babywords.addeditentry;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.gmail.bigmeapps.babywords.R;
import com.gmail.bigmeapps.babywords.settings2.AppSettings;
import com.gmail.bigmeapps.babywords.data.sqlite.SqliteRepository;
import com.gmail.bigmeapps.babywords.util.FragmentHelper;

/**
 * Displays a screen for creating or editing an entry.
 */
public class AddEditEntryActivity extends androidx.appcompat.app.AppCompatActivity {
    private androidx.appcompat.app.ActionBar actionBar;

    private void setActionBarTitle(int entryId, String name) {
        // -1 selects the add title and any other id the edit title; the subtitle is the baby name,
        // which is null when that extra is absent.
        int title = entryId == -1 ? R.string.add_entry : R.string.edit_entry;

        actionBar.setTitle(title);
        actionBar.setSubtitle(name);
    }

    private void applyTheme(int num) {
        int theme;

        // Numbers 0 to 10 map to styles; any other value returns without calling setTheme, so the
        // activity keeps the theme it already has.
        switch (num) {
            case 0:
                theme = R.style.IndigoPink_NoActionBar;
                break;
            case 1:
                theme = R.style.PurpleGreen_NoActionBar;
                break;
            case 2:
                theme = R.style.BlueOrange_NoActionBar;
                break;
            case 3:
                theme = R.style.TurquoisePurple_NoActionBar;
                break;
            case 4:
                theme = R.style.MidnightbluePurple_NoActionBar;
                break;
            case 5:
                theme = R.style.PinkyGreen_NoActionBar;
                break;
            case 6:
                theme = R.style.VioletCyan_NoActionBar;
                break;
            case 7:
                theme = R.style.MidnightblueGreen_NoActionBar;
                break;
            case 8:
                theme = R.style.PurpleTeal_NoActionBar;
                break;
            case 9:
                theme = R.style.TealRed_NoActionBar;
                break;
            case 10:
                theme = R.style.PurplePink_NoActionBar;
                break;
            default:
                return;
        }

        this.setTheme(theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppSettings settings = AppSettings.getInstance(this);

        int num = settings.getInt("current_theme_num");

        // A stored value of -1 is replaced by 0 and written back, so later reads find theme 0.
        if (num == -1) {
            num = 0;

            settings.putInt("current_theme_num", num);
        }

        // The theme must be set before super.onCreate and setContentView so that views are
        // inflated with it.
        applyTheme(num);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_edit_entry);

        // Set up the toolbar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // After recreation the fragment manager restores the existing fragment, so a new one is
        // added only when none is found; this prevents a second copy in contentFrame.
        AddEditEntryFragment fragment = (AddEditEntryFragment)
                getSupportFragmentManager().findFragmentById(R.id.contentFrame);

        int entryId = getIntent().getIntExtra("EDIT_ENTRY_ID", -1);

        String babyName = getIntent().getStringExtra("BABY_NAME");
        String babyDate = getIntent().getStringExtra("BABY_DATE");
        int babyId = getIntent().getIntExtra("BABY_ID", -1);

        setActionBarTitle(entryId, babyName);

        if (fragment == null) {

            // Create the fragment
            fragment = AddEditEntryFragment.newInstance(entryId, babyDate);
            FragmentHelper.addFragment(getSupportFragmentManager(), fragment, R.id.contentFrame);

        }

        // Create the presenter
        SqliteRepository repository = SqliteRepository.getInstance(this);

        // A new presenter is built on every onCreate, including when a restored fragment is
        // reused; the local variable is not used again here.
        AddEditEntryPresenterImpl presenter = new AddEditEntryPresenterImpl(entryId, babyId, babyDate, repository, fragment);
    }
}
