/*
 * Row value for the uploaded-photo list. All fields are set once in the constructor and only read
 * afterwards. The ruta, nombreArchivo and imagenIP fields correspond to the three extras that
 * MostrarFoto joins into a download address.
 */
package net.mibenor.libsadapter;

/**
 * Fila de una foto ya subida al servicio.
 */
public class ModeloFotosCargadasAdapter {

    // Atributos
    private String ruta;
    private String estado;
    private String tipoDocumento;
    private int codigoTipoDocumento;
    /**
     * Null on pending rows, because ModeloImagenAdapter passes null here and for imagenIP.
     */
    private String nombreArchivo;
    private String imagenIP;

    /**
     * Arguments are positional strings; swapping ruta and nombreArchivo compiles but changes the
     * address built later.
     */
    public ModeloFotosCargadasAdapter(String ruta, String estado, String tipoDocumento, int codigoTipoDocumento, String nombreArchivo, String imagenIP) {
        this.ruta = ruta;
        this.estado = estado;
        this.tipoDocumento = tipoDocumento;
        this.codigoTipoDocumento = codigoTipoDocumento;
        this.nombreArchivo = nombreArchivo;
        this.imagenIP = imagenIP;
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

    public String getNombreArchivo() {
        return nombreArchivo;
    }

    public String getImagenIP() {
        return imagenIP;
    }
}
