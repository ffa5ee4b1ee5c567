/*
 * Loads code and name pairs from a REST endpoint into a Spinner, then maps the spinner selection
 * back to the loaded code or name. poblarSpinner sends the table, column and filter values held in
 * the fields, fills elementos from the reply and sets an adapter built on that same list, so
 * spinner positions match list indexes. getCodigoSeleccionado and getTextoSeleccionado rely on
 * that match, and give real values only after a successful load; before that they show a prompt
 * and return their defaults.
 */
package net.mibenor.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import net.mibenor.libsrest.ObjetoSpinnerModelo;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CSSpinner {

    // Atributos
    private Context context;
    private Spinner spinner;
    private String tabla;
    private String codigo;
    private String nombre;
    private String where;
    private String etiqueta;
    /**
     * Holds the loaded rows in spinner order: index i here is the item at spinner position i.
     */
    ArrayList<ObjetoSpinnerModelo> elementos = new ArrayList<ObjetoSpinnerModelo>();
    ArrayList<String> textoElementos = new ArrayList<String>();

    // Constructor
    public CSSpinner(Context context, Spinner spinner, String tabla, String codigo, String nombre, String where, String etiqueta) {
        this.context = context;
        this.spinner = spinner;
        this.tabla = tabla;
        this.codigo = codigo;
        this.nombre = nombre;
        this.where = where;
        this.etiqueta = etiqueta;
    }

    // Getters y Setters
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Spinner getSpinner() {
        return spinner;
    }

    public void setSpinner(Spinner spinner) {
        this.spinner = spinner;
    }

    public String getTabla() {
        return tabla;
    }

    public void setTabla(String tabla) {
        this.tabla = tabla;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getWhere() {
        return where;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public String getEtiqueta() {
        return etiqueta;
    }

    public void setEtiqueta(String etiqueta) {
        this.etiqueta = etiqueta;
    }

    /**
     * Results arrive through the callback handler rather than as a return value, so elementos is
     * filled only when onSuccess runs.
     */
    public void poblarSpinner(SharedPreferences sharedPref) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Consultando documentos...");
        progressDialog.show();

        // New lists replace the previous load, so reloading never appends duplicates to old rows.
        elementos = new ArrayList<>();
        textoElementos = new ArrayList<>();

        // Se crea el objeto con los parametros que se necesita enviar
        RequestParams requestParams = new RequestParams();
        requestParams.add("accion", "getDatosSpinner");
        requestParams.add("usuarioIp", sharedPref.getString("usuarioIp", ""));
        requestParams.add("empresaLogin", sharedPref.getString("empresaLogin", ""));
        requestParams.put("tabla", tabla);
        requestParams.put("codigo", codigo);
        requestParams.put("nombre", nombre);
        requestParams.put("where", where);

        // The endpoint is built from the stored protocol (http when absent) and the usuarioIp
        // host, which is also sent as a parameter.
        RestUtil.post(sharedPref.getString("direccionProtocolo", "http") + "://" + sharedPref.getString("usuarioIp", "") + "/silogtranmovil/apps/cargueFotoSilogtran/cargueFotoSilogtran.php", requestParams, new ManejadorRespuestaJson() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if(Utils.isSuccess(response)){
                    try {
                        JSONArray jsonArray = response.getJSONArray("respuesta");
                        // Recorrer jsonArray con las respuesta de la consulta rest
                        for (int x = 0; x < jsonArray.length(); x++) {
                            JSONObject elemento = jsonArray.getJSONObject(x);
                            // codigo and nombre are both the column names sent to the server and
                            // the keys read from each returned row; a row lacking a key gives 0
                            // from optInt and an empty string from optString.
                            elementos.add(new ObjetoSpinnerModelo(elemento.optInt(codigo), elemento.optString(nombre)));
                            textoElementos.add(elemento.optString(nombre));
                        }

                        System.out.println(textoElementos.toString());

                        // The adapter wraps elementos itself and renders each ObjetoSpinnerModelo
                        // through toString, so spinner positions line up with the indexes the
                        // getters use.
                        spinner.setAdapter(new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, elementos));
                    } catch (JSONException e) {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }else{
                    // A reply whose satisfactorio flag is false or missing shows the server's
                    // mensaje and leaves the spinner unchanged.
                    Toast.makeText(context, response.optString("mensaje"), Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
               Toast.makeText(context, responseString, Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinish() {
                // The dialog is closed here for success, server error and failure alike.
                progressDialog.dismiss();
            }
        });
    }

    public int getCodigoSeleccionado(){
        int codigo = -1;
        try{
            // With no selection the spinner reports position -1, and before any load elementos is
            // empty; both make get throw IndexOutOfBoundsException, so -1 is returned after the
            // toast. Example: with three loaded rows, position 1 returns
            // elementos.get(1).getCodigo().
            codigo = elementos.get(getSpinner().getSelectedItemPosition()).getCodigo();
        }catch (IndexOutOfBoundsException e){
            Toast.makeText(context, "Por favor verifique si se ha seleccionado algun documento.", Toast.LENGTH_SHORT).show();
        }
       return codigo;
    }

    public String getTextoSeleccionado(){
        String nombre = "";
        try{
           // Uses the same lookup as getCodigoSeleccionado, and falls back to an empty string when
           // no row matches the selection.
           nombre =  elementos.get(getSpinner().getSelectedItemPosition()).getNombre();
        }catch (IndexOutOfBoundsException e){
            Toast.makeText(context, "Por favor verifique si se ha seleccionado algun documento.", Toast.LENGTH_SHORT).show();
        }
        return nombre;
    }
}
