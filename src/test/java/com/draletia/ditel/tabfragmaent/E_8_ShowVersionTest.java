package com.draletia.ditel.tabfragmaent;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.draletia.ditel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class E_8_ShowVersionTest {

    @Test
    public void showsVersionUnderToolbar() {
        E_8_ShowVersion activity = Robolectric.setupActivity(E_8_ShowVersion.class);
        Toolbar toolbar = activity.findViewById(R.id.e_8_showversion_toolbar);
        assertEquals(activity.getString(R.string.e_8_shwoversion_toolbar_title), toolbar.getTitle());
        // getText returns a CharSequence, so it is turned into a String before comparing.
        assertEquals("1.2.0.6", ((TextView) activity.findViewById(R.id.e_8_showversion_version_txw)).getText().toString());
    }
}
