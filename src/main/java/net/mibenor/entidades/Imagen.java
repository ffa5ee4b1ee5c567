/*
 * Sugar record for one photo taken for a document. It holds the file path, the upload state, the
 * type name and numeric type code, and codigo, the document code that the tests query by.
 */
package net.mibenor.entidades;

import com.orm.SugarRecord;

/**
 * Foto local de un documento (Sugar ORM). Queda PENDIENTE hasta que el servicio la recibe y pasa a
 * SUBIDA.
 */
public class Imagen extends SugarRecord {

    // Atributos
    private String ruta;
    private String estado;
    private String tipoDocumento;
    private int codigoTipoDocumento;
    /**
     * Has no getter, but Sugar still stores it as a column; the tests look records up with "codigo
     * = ? and estado = ?", so renaming it changes those queries.
     */
    private String codigo;

    // Sugar necesita el constructor vacio
    public Imagen() {
    }

    public Imagen(String ruta, String estado, String tipoDocumento, int codigoTipoDocumento, String codigo) {
        this.ruta = ruta;
        this.estado = estado;
        this.tipoDocumento = tipoDocumento;
        this.codigoTipoDocumento = codigoTipoDocumento;
        this.codigo = codigo;
    }

    // Getters y Setters
    public String getRuta() {
        return ruta;
    }

    public String getEstado() {
        return estado;
    }

    /**
     * The only setter, so the state is the only field that changes after construction.
     */
    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getTipoDocumento() {
        return tipoDocumento;
    }

    public int getCodigoTipoDocumento() {
        return codigoTipoDocumento;
    }
}
