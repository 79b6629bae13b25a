/*
 * Inflates two layouts under the app theme and checks that the custom tile and input views inside
 * them show the title and label text that each layout sets on them.
 */
package com.tallevan.sehatkahani;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sehatkahani.corp.app.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The app's custom views read their own attributes from the layouts that use them. */
public class ComponentsTest extends AppTestBase {

    /**
     * The application context is wrapped in the app theme so that theme attributes the custom
     * views read can resolve. With a null parent, the layout's root comes back unattached.
     */
    private static View inflate(int layout) {
        return LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
                .inflate(layout, null);
    }

    @Test
    public void customViewsTakeTheirAttributesFromTheLayout() {
        View tile = inflate(R.layout.view_patient_dashboard_fragment).findViewById(R.id.btnAppointment);
        assertEquals("Appointments", ((TextView) tile.findViewById(R.id.txtTitle)).getText().toString());

        View email = inflate(R.layout.view_login_activity).findViewById(R.id.inputMail);
        assertEquals("Email", ((TextView) email.findViewById(R.id.label)).getText().toString());
    }
}
