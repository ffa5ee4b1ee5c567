/*
 * Immutable pair of an int code and a display name. A spinner shows the name, and a selection
 * yields the object, whose code is then available through getCodigo.
 */
package net.mibenor.libsrest;

/**
 * Elemento de un spinner llenado desde el servicio: codigo y nombre.
 */
public class ObjetoSpinnerModelo {

    // Atributos
    private int codigo;
    private String nombre;

    public ObjetoSpinnerModelo(int codigo, String nombre) {
        this.codigo = codigo;
        this.nombre = nombre;
    }

    public int getCodigo() {
        return codigo;
    }

    public String getNombre() {
        return nombre;
    }

    // El ArrayAdapter del spinner muestra este texto
    @Override
    public String toString() {
        return nombre;
    }
}
