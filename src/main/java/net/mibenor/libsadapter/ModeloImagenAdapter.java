package net.mibenor.libsadapter;

/**
 * Fila de una foto pendiente; codigo es el id de su registro Imagen.
 */
public class ModeloImagenAdapter {

    // Atributos
    private long codigo;
    private String ruta;
    private String estado;
    private String tipoDocumento;
    private int codigoTipoDocumento;

    public ModeloImagenAdapter(long codigo, String ruta, String estado, String tipoDocumento, int codigoTipoDocumento) {
        this.codigo = codigo;
        this.ruta = ruta;
        this.estado = estado;
        this.tipoDocumento = tipoDocumento;
        this.codigoTipoDocumento = codigoTipoDocumento;
    }

    public long getCodigo() {
        return codigo;
    }

    public String getRuta() {
        return ruta;
    }

    public String getEstado() {
        return estado;
    }

    public String getTipoDocumento() {
        return tipoDocumento;
    }

    public int getCodigoTipoDocumento() {
        return codigoTipoDocumento;
    }
}
