package net.mibenor.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android's media provider (authority "media"), which Robolectric lacks: an image
 * inserted with its file path (MediaStore DATA), or a file scanned as Android does with the camera's
 * file:// EXTRA_OUTPUT, gets a content Uri; a query of that Uri gives the path back, as the
 * gallery's answer to ACTION_PICK needs (null for one inserted without a path), and opening it opens
 * the file, as the camera app does.
 */
public class ProveedorMedios extends ContentProvider {

    private final List<String> rutas = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues valores) {
        return agregar(uri, valores.getAsString(MediaStore.Images.Media.DATA));
    }

    @Override
    public Bundle call(String metodo, String ruta, Bundle extras) {
        Bundle salida = new Bundle();
        if ("scan_file".equals(metodo)) {
            salida.putParcelable(android.content.Intent.EXTRA_STREAM, agregar(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ruta));
        }
        return salida;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String modo) throws FileNotFoundException {
        String ruta = ruta(uri);
        if (ruta == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(ruta), ParcelFileDescriptor.parseMode(modo));
    }

    /**
     * Selection, arguments and sort order are all ignored, unlike Android's media provider: a Uri
     * this provider gave yields one row, and any other Uri yields none.
     */
    @Override
    public Cursor query(Uri uri, String[] columnas, String seleccion, String[] argumentos, String orden) {
        MatrixCursor cursor = new MatrixCursor(columnas);
        String ruta = ruta(uri);
        // An image inserted without a path still has its row, with DATA null.
        if (dada(uri)) {
            Object[] fila = new Object[columnas.length];
            for (int i = 0; i < columnas.length; i++) {
                fila[i] = MediaStore.Images.Media.DATA.equals(columnas[i]) ? ruta : null;
            }
            cursor.addRow(fila);
        }
        return cursor;
    }

    private Uri agregar(Uri tabla, String ruta) {
        rutas.add(ruta);
        return ContentUris.withAppendedId(tabla, rutas.size());
    }

    /** Whether this provider gave the Uri. */
    private boolean dada(Uri uri) {
        long id = ContentUris.parseId(uri);
        return id >= 1 && id <= rutas.size();
    }

    /** The path of an Uri that this provider gave, or null. */
    private String ruta(Uri uri) {
        return dada(uri) ? rutas.get((int) ContentUris.parseId(uri) - 1) : null;
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while Android's media provider reports the MIME type of the item.
        return null;
    }

    /**
     * update and delete change nothing and return 0 here, unlike Android's media provider, which
     * changes its rows.
     */
    @Override
    public int update(Uri uri, ContentValues valores, String seleccion, String[] argumentos) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String seleccion, String[] argumentos) {
        return 0;
    }
}
