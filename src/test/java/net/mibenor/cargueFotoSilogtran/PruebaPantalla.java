/*
 * Base for the Robolectric screen tests. Before each test it starts a fresh ServicioLocal, signs
 * the session in to that service's address and registers ProveedorMedios, so screens talk only to
 * that service and can resolve media addresses. After each test it stops the service. The helpers
 * click buttons by their label, read row text, write PNG files, open AgregarMultiFoto and answer
 * the camera.
 */
package net.mibenor.cargueFotoSilogtran;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import net.mibenor.silogtranmovil.SesionSilogtranMovil;
import net.mibenor.stubs.ProveedorMedios;
import net.mibenor.stubs.ServicioLocal;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Each test signs in with the login stand-in against its own fresh service stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaPantalla {

    /**
     * Package-private so subclasses can reach fields such as servicio.datos, the folder holding
     * the service's SQLite file.
     */
    ServicioLocal servicio;

    @Before
    public void iniciarSesion() throws Exception {
        servicio = new ServicioLocal();
        SesionSilogtranMovil.iniciarSesion(RuntimeEnvironment.getApplication(), servicio.direccion);
        // Registers the provider under the "media" authority used by MediaStore addresses, so
        // gallery inserts and camera output addresses resolve.
        Robolectric.setupContentProvider(ProveedorMedios.class, "media");
    }

    @After
    public void detenerServicio() throws Exception {
        servicio.detener();
    }

    /**
     * Delegates to ServicioLocal.esperar, which is the single way the tests wait for asynchronous
     * results.
     */
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        ServicioLocal.esperar(condicion);
    }

    /** Clicks the screen's button that shows this word, as a user would. */
    static void pulsar(Activity pantalla, String texto) {
        Button boton = buscarBoton(pantalla.findViewById(android.R.id.content), texto);
        assertNotNull("no hay boton " + texto, boton);
        boton.performClick();
    }

    private static Button buscarBoton(View vista, String texto) {
        // contentEquals compares the button's text exactly, case included; the search is
        // depth-first and returns the first match in child order.
        if (vista instanceof Button && texto.contentEquals(((Button) vista).getText())) {
            return (Button) vista;
        }
        // The condition checks for a ViewGroup before each cast, so views that are not groups end
        // the loop at once.
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            Button boton = buscarBoton(((ViewGroup) vista).getChildAt(i), texto);
            if (boton != null) {
                return boton;
            }
        }
        // A null result makes pulsar fail with "no hay boton" followed by the label.
        return null;
    }

    /** The text of a row's TextView, as the list shows it. */
    static String texto(View fila, int id) {
        return ((TextView) fila.findViewById(id)).getText().toString();
    }

    /**
     * Writes a black PNG of the given size; try-with-resources closes the passed stream even if
     * the write fails, so callers must not reuse it.
     */
    static void crearFoto(OutputStream salida, int ancho, int alto) throws Exception {
        try (OutputStream archivo = salida) {
            ImageIO.write(new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB), "png", archivo);
        }
    }

    /** Opens AgregarMultiFoto as Principal does and waits for its document types. */
    static AgregarMultiFoto abrirAgregarMultiFoto(String codigo, String modulo) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgregarMultiFoto.class)
                .putExtra("codigo", codigo).putExtra("modulo", modulo);
        AgregarMultiFoto pantalla = Robolectric.buildActivity(AgregarMultiFoto.class, intent).setup().get();
        final Spinner tipos = (Spinner) pantalla.findViewById(R.id.agrmulfot_spn_imagendocumento);
        // Document types load asynchronously; waiting for the adapter ensures that spinner
        // selections and photo types exist.
        esperar(() -> tipos.getAdapter() != null);
        return pantalla;
    }

    /** "Tomar foto", then answers as the camera app: writes the picture where it was asked to. */
    static void tomarFoto(AgregarMultiFoto pantalla) throws Exception {
        pulsar(pantalla, "Tomar foto");
        ShadowActivity.IntentForResult camara = shadowOf(pantalla).getNextStartedActivityForResult();
        // The address the screen asked the camera to write to.
        Uri salida = camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        crearFoto(pantalla.getContentResolver().openOutputStream(salida), 40, 30);
        // RESULT_OK with null data, as camera apps answer when given EXTRA_OUTPUT, so the screen
        // must read the file from that address.
        shadowOf(pantalla).receiveResult(camara.intent, Activity.RESULT_OK, null);
    }
}
