package com.gmail.bigmeapps.babywords;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class MainActivityTest extends AppTest {

    @Test
    public void freshInstallStartsOnTheNewBabyForm() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.new_baby_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_content).getVisibility());
    }
}
