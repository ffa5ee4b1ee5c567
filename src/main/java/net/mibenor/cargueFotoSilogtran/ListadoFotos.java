/*
 * Shows the photos already uploaded for one document. The code and module come from the launching
 * intent, and a POST with accion getDocumentosDigitalizados asks the server for them. Each
 * returned JSON object becomes one list row, and tapping a row opens MostrarFoto with that row's
 * path, file name and host. The field alImagenesCargadas is shared: the response handler fills it
 * and the click listener reads it by position. Rows and entries line up because the adapter is
 * built on that same list.
 */
package net.mibenor.cargueFotoSilogtran;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import net.mibenor.libsadapter.FotosCargadasAdapter;
import net.mibenor.libsadapter.ModeloFotosCargadasAdapter;
import net.mibenor.util.ManejadorRespuestaJson;
import net.mibenor.util.RestUtil;
import net.mibenor.util.Sesion;
import net.mibenor.util.Utils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListadoFotos extends AppCompatActivity {

    /**
     * Session preferences, loaded in initComponents before the request, since the host, company
     * and protocol are all read from them.
     */
    private SharedPreferences sharedPref;
    /**
     * Backing list for the adapter; the response handler appends to it and the click listener
     * indexes it by row position.
     */
    ArrayList<ModeloFotosCargadasAdapter> alImagenesCargadas = new ArrayList<>();
    FotosCargadasAdapter fotosCargadasAdapter;
    ListView lvItemsFotoCargadas;
    String codigo, modulo;
    TextView lisfot_lbl_solicitud;
    /**
     * Parsing scratch shared with the response handler: the last object and array read from the
     * reply.
     */
    JSONObject obj;
    private JSONArray arrayJSON;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listado_fotos);
        Intent intent = getIntent();
        // Both extras are read before initComponents, which shows codigo in the label and sends
        // both in the request.
        codigo = intent.getStringExtra("codigo");
        modulo = intent.getStringExtra("modulo");
        initComponents();
    }

    private void initComponents() {

        // The session is checked and loaded ahead of the query because
        // consultarDocumentosDigitalizados reads sharedPref at once.
        Sesion.validarSesion(getApplicationContext(), this);
        sharedPref = Sesion.getSesion(getApplicationContext(), this);

        lisfot_lbl_solicitud = (TextView) findViewById(R.id.lisfot_lbl_solicitud);
        lisfot_lbl_solicitud.setText(codigo);

        lvItemsFotoCargadas = (ListView) findViewById(R.id.lvItemsFotoCargadas);
        consultarDocumentosDigitalizados();

        lvItemsFotoCargadas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), MostrarFoto.class);
                // position indexes the same list the adapter displays, so the tapped row and the
                // entry read here agree.
                intent.putExtra("ruta", alImagenesCargadas.get(position).getRuta());
                intent.putExtra("nombreArchivo", alImagenesCargadas.get(position).getNombreArchivo());
                intent.putExtra("imagenIP", alImagenesCargadas.get(position).getImagenIP());
                startActivity(intent);
            }
        });
    }

    public void consultarDocumentosDigitalizados() {
        // The dialog cannot be cancelled by the user, so it stays up until onFinish dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Consultando las imagenes cargadas...");
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.add("accion", "getDocumentosDigitalizados");
        params.add("usuarioIp", sharedPref.getString("usuarioIp", ""));
        params.add("empresaLogin", sharedPref.getString("empresaLogin", ""));
        params.add("digitalizado_documento", codigo);
        params.add("modulo_codigo", modulo);
        // 30 * 1000 gives 30000, passed together with 3 to the shared REST client before the post.
        RestUtil.setMaxRetriesAndTimeout(3, 30 * 1000);
        // The URL is the direccionProtocolo pref (default "http"), then "://", then the usuarioIp
        // pref as host, then the fixed script path.
        RestUtil.post(sharedPref.getString("direccionProtocolo", "http") + "://" + sharedPref.getString("usuarioIp", "") + "/silogtranmovil/apps/cargueFotoSilogtran/cargueFotoSilogtran.php", params, new ManejadorRespuestaJson() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (Utils.isSuccess(response)) {
                    try {
                        obj = null;
                        // A reply without a "respuesta" array throws JSONException, which the
                        // catch below shows as a toast, and no adapter is set.
                        arrayJSON = response.getJSONArray("respuesta");

                        for (int cont = 0; cont < arrayJSON.length(); cont++) {
                            obj = arrayJSON.getJSONObject(cont);
                            // Every row gets the fixed state "SUBIDA" and the usuarioIp pref,
                            // which the click listener later passes on as imagenIP.
                            alImagenesCargadas.add(new ModeloFotosCargadasAdapter(
                                    obj.optString("digitalizado_ruta"),
                                    "SUBIDA",
                                    obj.optString("imadoc_nombre"),
                                    obj.optInt("imadoc_codigo"),
                                    obj.optString("digitalizado_archivo"),
                                    sharedPref.getString("usuarioIp", "")));
                        }

                        // The adapter is attached only after the whole array parsed; an empty
                        // array gives an empty list and still shows the success toast.
                        fotosCargadasAdapter = new FotosCargadasAdapter(getApplicationContext(), alImagenesCargadas);
                        lvItemsFotoCargadas.setAdapter(fotosCargadasAdapter);
                        Toast.makeText(getApplicationContext(), "Listado de Fotos cargado exitosamente.", Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A server-side refusal shows the server's message and leaves the list as it
                    // was.
                    Toast.makeText(getApplicationContext(), Utils.getMensaje(response), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Transport failures also leave the list unchanged.
                Toast.makeText(getApplicationContext(), "Error Comuniquese con soporte. 7 ", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the non-cancelable dialog always closes.
                progressDialog.dismiss();
            }

        });
    }
}
