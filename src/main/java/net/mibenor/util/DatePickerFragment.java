/*
 * Shows a date picker preset to today and writes the chosen date into a TextView as
 * year-month-day, with a two-digit month and day. setEditText must be called before the dialog is
 * shown. After the fragment is recreated, the field is found again through the id saved in
 * onSaveInstanceState.
 */
package net.mibenor.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

public class DatePickerFragment  extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    // Atributos
    private TextView campoFecha;

    // Setter edit text
    public void setEditText(TextView edit){
        campoFecha = edit;
    }

    // Método creación
    @Override @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Al rotar la pantalla el fragmento se recrea sin el campo: se busca por su id en la nueva
        if (campoFecha == null && savedInstanceState != null) {
            campoFecha = (TextView) getActivity().findViewById(savedInstanceState.getInt("campoFecha"));
        }
        // Use the current date as the default date in the picker
        final Calendar calendario = Calendar.getInstance();
        int year = calendario.get(Calendar.YEAR);
        int month = calendario.get(Calendar.MONTH);
        int day = calendario.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);

    }

    // Guardar el id del campo para recuperarlo al recrear el fragmento
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (campoFecha != null) {
            outState.putInt("campoFecha", campoFecha.getId());
        }
    }

    // Método dateSet
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // DatePicker months are zero-based, so the value is shifted before formatting: month 2
        // becomes 3 and is written as 03, and day 7 is written as 07.
        monthOfYear++;
        String cero = "";
        String cerod = "";

        if(monthOfYear < 10){
            cero = "0";
        }

        if(dayOfMonth < 10){
            cerod = "0";
        }
        campoFecha.setText(year + "-" + cero + monthOfYear + "-" + cerod + dayOfMonth);
    }

    // Comparar la fecha actual con la seleccionada
    public boolean compararFechas(int year, int month, int day){
        // The selected date is compared against this moment minus one day. The selected calendar
        // keeps the current time of day, so picking yesterday gives a slightly later instant and
        // returns false, while picking two or more days back returns true. month must be
        // zero-based, like Calendar.MONTH.
        Calendar ayer = Calendar.getInstance();
        ayer.add(Calendar.DAY_OF_MONTH, - 1);
        Calendar seleccion = Calendar.getInstance();
        seleccion.set(Calendar.YEAR, year);
        seleccion.set(Calendar.MONTH, month);
        seleccion.set(Calendar.DAY_OF_MONTH, day);

        return seleccion.before(ayer);
    }
}
