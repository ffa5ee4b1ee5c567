/*
 * Drives AgregarMultiFoto end to end against the ServicioLocal started for each test. Each test
 * opens the screen with a document code and module and adds photos by camera or gallery through
 * PruebaPantalla's helpers. It then checks both the Sugar Imagen table and the pending list. In
 * that service, document 1001 exists and module 1 has two types, while document 9999 is unknown
 * and module 3 has none. Imagen rows persist across screens within a test, so queries filter by
 * codigo and estado.
 */
package net.mibenor.cargueFotoSilogtran;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import net.mibenor.entidades.Imagen;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AgregarMultiFotoTest extends PruebaPantalla {

    /**
     * Folder into which the screen places photos; both camera and gallery results are checked to
     * start with it.
     */
    private static String carpetaFotos() {
        return Environment.getExternalStorageDirectory() + "/net.mibenor.cargueFotoSilogtran/imagenesSoltra/";
    }

    private static ListView lista(AgregarMultiFoto pantalla) {
        return (ListView) pantalla.findViewById(R.id.lvItemsFoto);
    }

    @Test
    public void unaFotoDeLaCamaraQuedaPendienteYSuTipoNoSeRepite() throws Exception {
        AgregarMultiFoto pantalla = abrirAgregarMultiFoto("1001", "1");
        Spinner tipos = (Spinner) pantalla.findViewById(R.id.agrmulfot_spn_imagendocumento);
        // Module 1 offers two types; index 0, selected by default, is CUMPLIDO, which is the type
        // the next photo receives.
        assertEquals(2, tipos.getAdapter().getCount());
        assertEquals("REMESA FIRMADA", tipos.getAdapter().getItem(1).toString());

        tomarFoto(pantalla);
        Imagen imagen = Imagen.first(Imagen.class);
        assertEquals("PENDIENTE", imagen.getEstado());
        assertEquals("CUMPLIDO", imagen.getTipoDocumento());
        assertEquals(1, imagen.getCodigoTipoDocumento());
        assertTrue(imagen.getRuta().startsWith(carpetaFotos()));
        // Building row 0 through the adapter checks what the user sees: the type name as the title
        // and the state as the description.
        View fila = lista(pantalla).getAdapter().getView(0, null, lista(pantalla));
        assertEquals("CUMPLIDO", texto(fila, R.id.tvTituloItemFoto));
        assertEquals("PENDIENTE", texto(fila, R.id.tvDescripcionItemFoto));

        // A second photo of an already used type is refused before any camera intent is started,
        // hence the null that follows.
        pulsar(pantalla, "Tomar foto");
        assertEquals("Ya ha tomado una foto referente a CUMPLIDO.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pantalla).getNextStartedActivityForResult());
    }

    @Test
    public void unaFotoDeLaGaleriaSeCopiaALaCarpetaDeLaApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File elegida = new File(app.getCacheDir(), "galeria.png");
        // A 20x10 PNG is registered in the media provider with its DATA path, so the screen can
        // resolve the picked address to a real file.
        crearFoto(new FileOutputStream(elegida), 20, 10);
        ContentValues valores = new ContentValues();
        valores.put(MediaStore.Images.Media.DATA, elegida.getPath());
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, valores);

        ContentValues sinRuta = new ContentValues();
        sinRuta.putNull(MediaStore.Images.Media.DATA);
        // A second media row whose DATA is null models a pick that has no file behind it.
        Uri uriSinRuta = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, sinRuta);

        AgregarMultiFoto pantalla = abrirAgregarMultiFoto("1001", "1");
        // A picked image that has no file path is refused with a toast, not a crash.
        pulsar(pantalla, "Galeria");
        ShadowActivity.IntentForResult galeria = shadowOf(pantalla).getNextStartedActivityForResult();
        shadowOf(pantalla).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(uriSinRuta));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No se pudo agregar la foto"));
        assertEquals(0, Imagen.count(Imagen.class));

        // The second pick uses the valid address and also checks that the gallery is opened with
        // ACTION_PICK.
        pulsar(pantalla, "Galeria");
        galeria = shadowOf(pantalla).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, galeria.intent.getAction());
        shadowOf(pantalla).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(uri));

        Imagen imagen = Imagen.first(Imagen.class);
        assertTrue(imagen.getRuta().startsWith(carpetaFotos()));
        // Equal bytes show that the file was copied as is rather than re-encoded.
        assertArrayEquals(Files.readAllBytes(elegida.toPath()), Files.readAllBytes(new File(imagen.getRuta()).toPath()));
        // Only one row: the earlier refused pick added nothing.
        assertEquals(1, lista(pantalla).getAdapter().getCount());
    }

    @Test
    public void unaPulsacionLargaYSiBorranLaFilaYElRegistro() throws Exception {
        AgregarMultiFoto pantalla = abrirAgregarMultiFoto("1001", "1");
        tomarFoto(pantalla);
        ListView lista = lista(pantalla);
        // Invokes the long-press listener directly on row 0, then confirms the dialog with its
        // positive button.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper, so the deletion has finished before the counts
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, lista.getAdapter().getCount());
        assertEquals(0, Imagen.count(Imagen.class));
    }

    @Test
    public void subirFotoMarcaSubidasLasQueElServicioAceptaYDejaPendienteLaRechazada() throws Exception {
        // Document 9999 is unknown to the service, so its upload is rejected and the photo must
        // stay pending.
        AgregarMultiFoto desconocido = abrirAgregarMultiFoto("9999", "1");
        tomarFoto(desconocido);
        pulsar(desconocido, "Subir fotos");
        // Uploads are asynchronous; waiting for the first toast ensures that the service has
        // answered.
        esperar(() -> ShadowToast.shownToastCount() > 0);
        // The message format is "Error al agregar foto (type): " followed by the service's own
        // text.
        assertEquals("Error al agregar foto (CUMPLIDO): El documento 9999 no existe.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, lista(desconocido).getAdapter().getCount());

        AgregarMultiFoto pantalla = abrirAgregarMultiFoto("1001", "1");
        tomarFoto(pantalla);
        ((Spinner) pantalla.findViewById(R.id.agrmulfot_spn_imagendocumento)).setSelection(1);
        tomarFoto(pantalla);
        assertEquals(2, lista(pantalla).getAdapter().getCount());
        pulsar(pantalla, "Subir fotos");
        // An empty list means both photos were accepted and removed from the pending view.
        esperar(() -> lista(pantalla).getAdapter().getCount() == 0);

        assertEquals(0, lista(pantalla).getAdapter().getCount());
        assertEquals(2, Imagen.find(Imagen.class, "codigo = ? and estado = ?", "1001", "SUBIDA").size());
        // The 9999 photo from the first screen shares the table and is still PENDIENTE, so
        // rejected photos keep their state.
        assertEquals(1, Imagen.find(Imagen.class, "codigo = ? and estado = ?", "9999", "PENDIENTE").size());
    }

    @Test
    public void sinTiposTomarFotoAvisaEnLugarDeFallar() throws Exception {
        AgregarMultiFoto pantalla = abrirAgregarMultiFoto("3001", "3");
        // Module 3 yields zero types, so nothing is selected in the spinner.
        assertEquals(0, ((Spinner) pantalla.findViewById(R.id.agrmulfot_spn_imagendocumento)).getAdapter().getCount());

        pulsar(pantalla, "Tomar foto");
        // With no type available, the button shows a toast and starts no camera intent.
        assertEquals("Por favor verifique si se ha seleccionado algun documento.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pantalla).getNextStartedActivityForResult());
    }
}
