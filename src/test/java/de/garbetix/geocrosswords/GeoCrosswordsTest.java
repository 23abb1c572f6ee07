package de.garbetix.geocrosswords;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoCrosswordsTest {

    @Test
    public void showsDefaultPositionWithoutFix() {
        GeoCrosswords activity = Robolectric.setupActivity(GeoCrosswords.class);
        TextView position = activity.findViewById(R.id.showPosition);
        assertEquals("Lat: 52.269999 Long: 10.519998", position.getText().toString());
    }
}
