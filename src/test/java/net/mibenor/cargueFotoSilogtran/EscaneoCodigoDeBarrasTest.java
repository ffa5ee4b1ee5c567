/*
 * Follows the barcode path from AgregarMultiFoto through EscanearCodigoDeBarras to
 * EscaneoCodigoDeBarrasCorrecto and its certified-delivery call. It then reads the row the service
 * wrote into its SQLite file. The camera is replaced by SombraZBarScannerView, whose leerCodigo
 * hands a decoded code to the activity's result handler. Failure cases cover an unknown document
 * and an unreachable server.
 */
package net.mibenor.cargueFotoSilogtran;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import me.dm7.barcodescanner.zbar.BarcodeFormat;

import net.mibenor.silogtranmovil.SesionSilogtranMovil;
import net.mibenor.stubs.SombraZBarScannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EscaneoCodigoDeBarrasTest extends PruebaPantalla {

    /**
     * The delivery call is asynchronous, so this waits for the first toast; callers that deliver
     * twice reset the toast count in between.
     */
    private static void entregar(EscaneoCodigoDeBarrasCorrecto pantalla) throws Exception {
        pulsar(pantalla, "Realizar entrega certificada");
        esperar(() -> ShadowToast.shownToastCount() > 0);
    }

    @Test
    public void unCodigoLeidoLlevaALaEntregaCertificada() throws Exception {
        AgregarMultiFoto agregar = abrirAgregarMultiFoto("1001", "1");
        pulsar(agregar, "Escanear codigo");
        Intent alLector = shadowOf(agregar).getNextStartedActivity();
        EscanearCodigoDeBarras lector = Robolectric.buildActivity(EscanearCodigoDeBarras.class, alLector).setup().get();
        // Runs pending main-looper work so the scanner view is fully set up before the shadow is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup contenido = (ViewGroup) lector.findViewById(android.R.id.content);
        // The scanner view is the only child of the content frame, because EscanearCodigoDeBarras
        // sets it directly as the content view.
        SombraZBarScannerView camara = Shadow.extract(contenido.getChildAt(0));
        camara.leerCodigo("7701234567890", BarcodeFormat.EAN13);

        Intent leido = shadowOf(lector).getNextStartedActivity();
        assertEquals("7701234567890", leido.getStringExtra("valorCodigoDeBarras"));
        assertEquals("1001", leido.getStringExtra("codigoDocumento"));
        assertEquals("1", leido.getStringExtra("modulo"));
        EscaneoCodigoDeBarrasCorrecto correcto = Robolectric.buildActivity(EscaneoCodigoDeBarrasCorrecto.class, leido).setup().get();
        // The header is built from the format name: EAN13 gives "CODIGO EAN13 LEIDO".
        assertEquals("CODIGO EAN13 LEIDO", ((TextView) correcto.findViewById(R.id.tvCodigoDeBarrasInfo)).getText().toString());

        entregar(correcto);
        assertEquals("La entrega certificada ha sido realizada satisfactoriamente.", ShadowToast.getTextOfLatestToast());
        // After a successful delivery the screen returns to Principal.
        assertEquals(Principal.class.getName(), shadowOf(correcto).getNextStartedActivity().getComponent().getClassName());
        // Opens the service's own database read-only to check what was actually stored.
        SQLiteDatabase bd = SQLiteDatabase.openDatabase(new File(servicio.datos, "servicio.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor entrega = bd.rawQuery("SELECT documento_codigo || '/' || modulo_codigo || '/' || entcer_codigobarras || '/' || entcer_tipocodigo || '/' || usuario_codigo FROM tb_entregacertificada", null);
        entrega.moveToFirst();
        // Joined columns in order: document 1001, module 1, the read code, its type EAN13 and the
        // user code the service stored, 15.
        assertEquals("1001/1/7701234567890/EAN13/15", entrega.getString(0));
        entrega.close();
        bd.close();
    }

    @Test
    public void laEntregaDeUnDocumentoDesconocidoMuestraElMensajeDelServicio() throws Exception {
        // Builds the scanner's result intent by hand, so the document can be one the service does
        // not know.
        Intent leido = new Intent(RuntimeEnvironment.getApplication(), EscaneoCodigoDeBarrasCorrecto.class)
                .putExtra("valorCodigoDeBarras", "7701234567890").putExtra("tipoCodigoDeBarras", "EAN13")
                .putExtra("codigoDocumento", "9999").putExtra("modulo", "1");
        EscaneoCodigoDeBarrasCorrecto correcto = Robolectric.buildActivity(EscaneoCodigoDeBarrasCorrecto.class, leido).setup().get();
        entregar(correcto);
        assertEquals("El documento 9999 no existe.", ShadowToast.getTextOfLatestToast());
        // On failure the screen stays open and starts nothing.
        assertNull(shadowOf(correcto).getNextStartedActivity());

        // Nothing listens on port 1: the failed connection is told too.
        SesionSilogtranMovil.iniciarSesion(RuntimeEnvironment.getApplication(), "127.0.0.1:1");
        // Resetting clears the count as well, so entregar waits for the toast of this second
        // attempt.
        ShadowToast.reset();
        entregar(correcto);
        // The connection error names the host and port that was tried.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1:1"));
        assertNull(shadowOf(correcto).getNextStartedActivity());
    }
}
