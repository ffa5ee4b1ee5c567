/*
 * Pending-photo adapter that hands its ModeloImagenAdapter rows unchanged to FotosCargadasAdapter,
 * so pending rows render like uploaded ones.
 */
package net.mibenor.libsadapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * Lista de fotos pendientes: se muestran igual que las ya subidas.
 */
public class ImagenAdapter extends FotosCargadasAdapter {

    public ImagenAdapter(Context context, ArrayList<ModeloImagenAdapter> datos) {
        super(context, datos);
    }
}
