/*
 * Hosts DatePickerFragment in a minimal FragmentActivity and checks how a chosen date is written
 * into the field. Month and day are zero-padded as yyyy-MM-dd, and the zero-based Calendar month
 * is shifted by one. It also checks compararFechas around the current date, and that after the
 * activity is recreated the restored fragment writes into the new field.
 */
package net.mibenor.util;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DatePickerFragmentTest {

    @Test
    public void laFechaElegidaSeEscribeConCerosYSeComparaConAyer() {
        ActivityController<Anfitrion> controlador = Robolectric.buildActivity(Anfitrion.class).setup();
        FragmentActivity pantalla = controlador.get();
        TextView campo = (TextView) pantalla.findViewById(android.R.id.text1);
        DatePickerFragment fragmento = new DatePickerFragment();
        fragmento.setEditText(campo);
        fragmento.show(pantalla.getSupportFragmentManager(), "fecha");
        // Idling commits the fragment transaction, so the dialog exists before getDialog is
        // called.
        shadowOf(Looper.getMainLooper()).idle();

        DatePickerDialog dialogo = (DatePickerDialog) fragmento.getDialog();
        // Calendar.MARCH is 2 and the day is 5, yet the field shows 03 and 05, which proves the
        // shift by one and the zero padding.
        dialogo.updateDate(2026, Calendar.MARCH, 5);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-03-05", campo.getText().toString());
        // Calling onDateSet directly must give the same format: NOVEMBER, which is 10, becomes 11.
        fragmento.onDateSet(null, 2026, Calendar.NOVEMBER, 25);
        assertEquals("2026-11-25", campo.getText().toString());

        Calendar fecha = Calendar.getInstance();
        // Today gives false and two days back gives true, so the change lies between those two
        // dates.
        assertFalse(fragmento.compararFechas(fecha.get(Calendar.YEAR), fecha.get(Calendar.MONTH), fecha.get(Calendar.DAY_OF_MONTH)));
        fecha.add(Calendar.DAY_OF_MONTH, -2);
        assertTrue(fragmento.compararFechas(fecha.get(Calendar.YEAR), fecha.get(Calendar.MONTH), fecha.get(Calendar.DAY_OF_MONTH)));

        // Rotated while open, the dialog writes into the new screen's field.
        fragmento = new DatePickerFragment();
        fragmento.setEditText(campo);
        fragmento.show(pantalla.getSupportFragmentManager(), "fecha");
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation destroys the activity; the fragment is looked up again by its tag "fecha" in
        // the new activity's manager.
        controlador.recreate();
        fragmento = (DatePickerFragment) controlador.get().getSupportFragmentManager().findFragmentByTag("fecha");
        fragmento.onDateSet(null, 2026, Calendar.JANUARY, 9);
        // The value lands in the recreated field, not only in the TextView once passed to
        // setEditText.
        assertEquals("2026-01-09", ((TextView) controlador.get().findViewById(android.R.id.text1)).getText().toString());
    }

    /** A screen that holds the date field in its layout, as the screens that use the dialog do. */
    public static class Anfitrion extends FragmentActivity {
        @Override
        protected void onCreate(Bundle estado) {
            super.onCreate(estado);
            TextView campo = new TextView(this);
            // A fixed id lets the field be found again after recreation.
            campo.setId(android.R.id.text1);
            setContentView(campo);
        }
    }
}
