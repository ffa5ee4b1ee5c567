/*
 * Binds a list of ModeloFotosCargadasAdapter items to list rows, with each item's
 * getTipoDocumento() value as the row title and its getEstado() value as the description. The
 * adapter keeps its own reference to the list given to the constructor, so the base class and
 * getView read the same items.
 */
package net.mibenor.libsadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.mibenor.cargueFotoSilogtran.R;

public class FotosCargadasAdapter extends ArrayAdapter {

    // Atributos
    private Context context;
    private ArrayList<? extends ModeloFotosCargadasAdapter> datos;

    public FotosCargadasAdapter(Context context, ArrayList<? extends ModeloFotosCargadasAdapter> datos) {
        super(context, R.layout.listview_fotos_cargadas, datos);
        this.context = context;
        this.datos = datos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and fills it from datos.get(position), so a row's text
        // always comes from the item at that position in the current list.
        View item = LayoutInflater.from(context).inflate(R.layout.listview_fotos_cargadas, null);

        TextView tvTipo = (TextView) item.findViewById(R.id.tvTituloItemFoto);
        tvTipo.setText(datos.get(position).getTipoDocumento());

        TextView tvEstado = (TextView) item.findViewById(R.id.tvDescripcionItemFoto);
        tvEstado.setText(datos.get(position).getEstado());

        return item;
    }
}
