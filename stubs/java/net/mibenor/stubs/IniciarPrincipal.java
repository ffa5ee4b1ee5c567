package net.mibenor.stubs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import net.mibenor.cargueFotoSilogtran.Principal;
import net.mibenor.cargueFotoSilogtran.R;
import net.mibenor.silogtranmovil.SesionSilogtranMovil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: starts the service stand-in, signs in with the login stand-in, opens the
 * launcher screen Principal under Robolectric, waits for its module spinner and prints what the
 * screen shows. Run: mvn -q test -Dtest=IniciarPrincipal
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarPrincipal {

    @Test
    public void iniciar() throws Exception {
        ServicioLocal servicio = new ServicioLocal();
        try {
            SesionSilogtranMovil.iniciarSesion(RuntimeEnvironment.getApplication(), servicio.direccion);
            Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
            final Spinner modulos = (Spinner) principal.findViewById(R.id.sDocumentoCargueFoto);
            ServicioLocal.esperar(() -> modulos.getAdapter() != null);
            StringBuilder pantalla = new StringBuilder("\n== " + principal.getTitle() + " ==\n");
            mostrar(principal.findViewById(android.R.id.content), pantalla);
            System.out.println(pantalla);
        } finally {
            servicio.detener();
        }
    }

    private static void mostrar(View vista, StringBuilder pantalla) {
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof Spinner) {
            Spinner spinner = (Spinner) vista;
            pantalla.append("[Spinner]");
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                pantalla.append(i == spinner.getSelectedItemPosition() ? " *" : "  ").append(spinner.getAdapter().getItem(i));
            }
            pantalla.append('\n');
        } else if (vista instanceof EditText) {
            EditText campo = (EditText) vista;
            pantalla.append("[").append(campo.getHint()).append(": ").append(campo.getText()).append("]\n");
        } else if (vista instanceof TextView) {
            CharSequence texto = ((TextView) vista).getText();
            pantalla.append(vista.isClickable() ? "(" + texto + ")" : texto).append('\n');
        } else if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                mostrar(((ViewGroup) vista).getChildAt(i), pantalla);
            }
        }
    }
}
