/*
 * Uploads one photo for document 1001, then lists uploaded photos with ListadoFotos and opens the
 * row in MostrarFoto. It checks that the downloaded bitmap has the size that tomarFoto wrote,
 * which proves the whole round trip. A second test points the session at a port where nothing
 * listens and expects ListadoFotos to show its error toast.
 */
package net.mibenor.cargueFotoSilogtran;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import net.mibenor.silogtranmovil.SesionSilogtranMovil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ListadoFotosTest extends PruebaPantalla {

    @Test
    public void laFotoSubidaSeListaYSeMuestra() throws Exception {
        AgregarMultiFoto agregar = abrirAgregarMultiFoto("1001", "1");
        tomarFoto(agregar);
        pulsar(agregar, "Subir fotos");
        final ListView pendientes = (ListView) agregar.findViewById(R.id.lvItemsFoto);
        // An empty pending list means the upload has finished, so the listing below can already
        // see the photo.
        esperar(() -> pendientes.getAdapter().getCount() == 0);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListadoFotos.class)
                .putExtra("codigo", "1001").putExtra("modulo", "1");
        ListadoFotos listado = Robolectric.buildActivity(ListadoFotos.class, intent).setup().get();
        final ListView lista = (ListView) listado.findViewById(R.id.lvItemsFotoCargadas);
        // The adapter is set only once the service answers, so its absence means the request is
        // still in progress.
        esperar(() -> lista.getAdapter() != null);
        assertEquals(1, lista.getAdapter().getCount());
        View fila = lista.getAdapter().getView(0, null, lista);
        assertEquals("CUMPLIDO", texto(fila, R.id.tvTituloItemFoto));
        assertEquals("SUBIDA", texto(fila, R.id.tvDescripcionItemFoto));

        // Clicking the row starts MostrarFoto with the extras that make up the photo's address.
        lista.performItemClick(fila, 0, 0);
        Intent verFoto = shadowOf(listado).getNextStartedActivity();
        assertEquals(MostrarFoto.class.getName(), verFoto.getComponent().getClassName());
        MostrarFoto mostrar = Robolectric.buildActivity(MostrarFoto.class, verFoto).setup().get();
        final ImageView foto = (ImageView) mostrar.findViewById(R.id.ivFoto);
        // The image arrives asynchronously; a drawable appears only after a successful decode.
        esperar(() -> foto.getDrawable() != null);
        Bitmap imagen = ((BitmapDrawable) foto.getDrawable()).getBitmap();
        // 40x30 are the dimensions tomarFoto used, so the server returned the same picture.
        assertEquals(40, imagen.getWidth());
        assertEquals(30, imagen.getHeight());
    }

    @Test
    public void sinConexionElListadoAvisa() throws Exception {
        SesionSilogtranMovil.iniciarSesion(RuntimeEnvironment.getApplication(), "127.0.0.1:1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListadoFotos.class)
                .putExtra("codigo", "1001").putExtra("modulo", "1");
        Robolectric.buildActivity(ListadoFotos.class, intent).setup();
        esperar(() -> ShadowToast.shownToastCount() > 0);
        // Compared exactly, trailing space included, so any change to the message text breaks this
        // test.
        assertEquals("Error Comuniquese con soporte. 7 ", ShadowToast.getTextOfLatestToast());
    }
}
