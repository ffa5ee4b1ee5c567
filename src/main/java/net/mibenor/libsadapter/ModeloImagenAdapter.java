/*
 * Lets a pending photo reuse the uploaded-photo row type, so one adapter shows both; it adds only
 * a long key.
 */
package net.mibenor.libsadapter;

/**
 * Fila de una foto pendiente; codigo es el id de su registro Imagen. Aun no tiene archivo ni IP
 * en el servicio.
 */
public class ModeloImagenAdapter extends ModeloFotosCargadasAdapter {

    // Atributos
    private long codigo;

    public ModeloImagenAdapter(long codigo, String ruta, String estado, String tipoDocumento, int codigoTipoDocumento) {
        // Code reading these rows must expect getNombreArchivo and getImagenIP to return null.
        super(ruta, estado, tipoDocumento, codigoTipoDocumento, null, null);
        this.codigo = codigo;
    }

    public long getCodigo() {
        return codigo;
    }
}
