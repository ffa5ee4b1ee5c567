/*
 * Covers Principal: the module spinner filled from the service, the search of a document by code
 * that shows its fields as label and value pairs, and the rule that the two photo buttons open
 * their screens only after a successful search. A failed search closes them again. Every search is
 * asynchronous, so consultar waits for the next toast.
 */
package net.mibenor.cargueFotoSilogtran;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PrincipalTest extends PruebaPantalla {

    /**
     * Modules load from the service asynchronously; the spinner has no adapter until they arrive.
     */
    private Principal abrir() throws Exception {
        Principal principal = Robolectric.buildActivity(Principal.class).setup().get();
        final Spinner modulos = (Spinner) principal.findViewById(R.id.sDocumentoCargueFoto);
        esperar(() -> modulos.getAdapter() != null);
        return principal;
    }

    private void consultar(Principal principal, String codigo) throws Exception {
        // Records the count before searching, so the wait ends on a new toast even when earlier
        // toasts exist.
        final int toasts = ShadowToast.shownToastCount();
        ((EditText) principal.findViewById(R.id.etCodigo)).setText(codigo);
        pulsar(principal, "Consultar");
        esperar(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void elSpinnerMuestraLosModulosMoviles() throws Exception {
        Spinner modulos = (Spinner) abrir().findViewById(R.id.sDocumentoCargueFoto);
        List<String> nombres = new ArrayList<>();
        for (int i = 0; i < modulos.getAdapter().getCount(); i++) {
            // Reads each item's rendered TextView, which shows ObjetoSpinnerModelo's toString, the
            // module name.
            nombres.add(((TextView) modulos.getAdapter().getView(i, null, modulos)).getText().toString());
        }
        assertEquals(Arrays.asList("REMESA", "MANIFIESTO", "ORDEN DE CARGUE"), nombres);
    }

    @Test
    public void consultarMuestraCadaCampoDelDocumento() throws Exception {
        Principal principal = abrir();
        consultar(principal, "1001");

        assertEquals("Documento encontrado exitosamente.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, principal.findViewById(R.id.llDatos).getVisibility());
        // The header names the module selected in the spinner, here the default REMESA.
        assertEquals("DATOS DE REMESA", ((TextView) principal.findViewById(R.id.tvDatosDocumento)).getText().toString());
        LinearLayout campos = (LinearLayout) principal.findViewById(R.id.llDatosDocumento);
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < campos.getChildCount(); i++) {
            textos.add(((TextView) campos.getChildAt(i)).getText().toString());
        }
        // Views alternate label and value: five fields give ten TextViews, in the order the
        // service returns them.
        assertEquals(Arrays.asList("codigo", "1001", "cliente", "ALIMENTOS DEL VALLE", "origen", "CALI",
                "destino", "BOGOTA", "fecha", "2026-12-01"), textos);
    }

    @Test
    public void consultarSinCodigoOConUnoDesconocidoAvisa() throws Exception {
        Principal principal = abrir();
        // With an empty code the check is local, so the toast is already shown and no wait is
        // needed.
        pulsar(principal, "Consultar");
        assertEquals("El campo codigo es obliglatorio para la consulta.", ShadowToast.getTextOfLatestToast());

        consultar(principal, "9999");
        assertEquals("No se encontro el documento 9999 en REMESA.", ShadowToast.getTextOfLatestToast());
        // A failed search hides the data panel that a previous search may have shown.
        assertEquals(View.GONE, principal.findViewById(R.id.llDatos).getVisibility());
    }

    @Test
    public void lasFotosSeAbrenSoloTrasUnaConsulta() throws Exception {
        Principal principal = abrir();
        // Parallel arrays: button i must open pantallas[i].
        String[] botones = {"Agregar fotos", "Ver fotos"};
        Class<?>[] pantallas = {AgregarMultiFoto.class, ListadoFotos.class};
        for (String boton : botones) {
            // Reset per button, so the latest toast belongs to that click.
            ShadowToast.reset();
            pulsar(principal, boton);
            assertEquals("Primero debe buscar un modulo.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(principal).getNextStartedActivity());
        }

        ((Spinner) principal.findViewById(R.id.sDocumentoCargueFoto)).setSelection(1);
        consultar(principal, "2001");
        for (int i = 0; i < botones.length; i++) {
            pulsar(principal, botones[i]);
            Intent intent = shadowOf(principal).getNextStartedActivity();
            assertEquals(pantallas[i].getName(), intent.getComponent().getClassName());
            assertEquals("2001", intent.getStringExtra("codigo"));
            // Both screens receive the code and module as string extras, the same ones
            // abrirAgregarMultiFoto sends.
            assertEquals("2", intent.getStringExtra("modulo"));
        }

        // A later search that finds nothing closes them again.
        consultar(principal, "9999");
        for (String boton : botones) {
            pulsar(principal, boton);
            assertEquals("Primero debe buscar un modulo.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(principal).getNextStartedActivity());
        }
    }
}
