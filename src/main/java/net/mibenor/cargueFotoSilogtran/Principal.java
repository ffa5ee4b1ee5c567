/*
 * Lets the user pick a module type and type a document code, asks the server for that document,
 * and lists each of its fields as a bold name followed by its value. The title tvDatosDocumento
 * doubles as state. consultar fills it when a document is found and clears it on a server refusal.
 * The two button handlers open AgregarMultiFoto or ListadoFotos only while it is non-empty. Those
 * screens get the code and module as intent extras read at tap time. onCreate must load the
 * session before initComponents, which fills the spinner from it.
 */
package net.mibenor.cargueFotoSilogtran;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import net.mibenor.util.CSSpinner;
import net.mibenor.util.ManejadorRespuestaJson;
import net.mibenor.util.RestUtil;
import net.mibenor.util.Sesion;
import net.mibenor.util.Utils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Principal extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private EditText etCodigo;
    TextView tvDatosDocumento;
    private LinearLayout llDatosDocumento, llDatos;
    private JSONArray documentoJSON;
    Spinner sDocumentoCargueFoto;
    CSSpinner csSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_principal);

        // On API levels above GINGERBREAD this replaces the main thread's StrictMode policy with
        // one that permits everything, so disk and network work on the UI thread is not flagged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        Sesion.validarSesion(getApplicationContext(), this);

        // Loaded before initComponents because poblarSpinner needs these preferences.
        sharedPref = Sesion.getSesion(getApplicationContext(), this);

        initComponents();

    }

    /**
     * Button handler. An empty code only shows a toast and sends nothing; a code of only spaces is
     * not empty and is sent as typed.
     */
    public void consultar(View v) {
        final String codigo = etCodigo.getText().toString();

        if (!codigo.isEmpty()) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Consultando los datos...");
            progressDialog.show();

            RequestParams params = new RequestParams();
            params.add("accion", "getDatos");
            params.add("usuarioIp", sharedPref.getString("usuarioIp", ""));
            params.add("empresaLogin", sharedPref.getString("empresaLogin", ""));
            params.add("codigo", codigo);
            // The module is the spinner's selected code and tipoTexto its shown text; the same
            // code later goes to the photo screens.
            params.add("modulo", String.valueOf(csSpinner.getCodigoSeleccionado()));
            params.add("tipoTexto", String.valueOf(csSpinner.getTextoSeleccionado()));
            // 30 * 1000 gives 30000, passed with 3 to the shared client before the post, as in the
            // photo list screen.
            RestUtil.setMaxRetriesAndTimeout(3, 30 * 1000);
            RestUtil.post(sharedPref.getString("direccionProtocolo", "http") + "://" + sharedPref.getString("usuarioIp", "") + "/silogtranmovil/apps/cargueFotoSilogtran/cargueFotoSilogtran.php", params, new ManejadorRespuestaJson() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    if (Utils.isSuccess(response)) {
                        try {
                            // Only the first object in "respuesta" is shown. An empty array makes
                            // getJSONObject(0) throw, so the catch shows the message and the
                            // previous fields and title stay in place.
                            documentoJSON = response.getJSONArray("respuesta");
                            JSONObject documento = documentoJSON.getJSONObject(0);
                            // Old fields are removed before adding new ones, so a second found
                            // search replaces the list rather than appending to it.
                            llDatosDocumento.removeAllViews();
                            // Each key adds two views, label then value; for example
                            // {"placa":"ABC","estado":"ACTIVO"} adds four: placa, ABC, estado,
                            // ACTIVO.
                            for (int i = 0; i < documento.names().length(); i++) {
                                ActionBar.LayoutParams paramsEtiqueta = new ActionBar.LayoutParams(
                                        ActionBar.LayoutParams.WRAP_CONTENT,
                                        ActionBar.LayoutParams.WRAP_CONTENT);
                                // Labels get a 15 pixel left margin and values 2, since setMargins
                                // takes pixels.
                                paramsEtiqueta.setMargins(15, 0, 0, 0);
                                ActionBar.LayoutParams paramsValor = new ActionBar.LayoutParams(
                                        ActionBar.LayoutParams.WRAP_CONTENT,
                                        ActionBar.LayoutParams.WRAP_CONTENT);
                                paramsValor.setMargins(2, 0, 0, 0);
                                TextView tvEtiqueta = new TextView(getApplication());
                                tvEtiqueta.setTextAppearance(getApplicationContext(), R.style.CSText);
                                tvEtiqueta.setTypeface(tvEtiqueta.getTypeface(), Typeface.BOLD);
                                tvEtiqueta.setText(documento.names().getString(i));
                                TextView tvValor = new TextView(getApplication());
                                tvValor.setTextAppearance(getApplicationContext(), R.style.CSText);
                                tvValor.setTextColor(getResources().getColor(R.color.ligth_gray));
                                // String.valueOf renders any JSON type, so numbers and booleans
                                // show as text and a JSON null shows as "null".
                                tvValor.setText(String.valueOf(documento.get(documento.names().getString(i))));
                                llDatosDocumento.addView(tvEtiqueta, paramsEtiqueta);
                                llDatosDocumento.addView(tvValor, paramsValor);
                                // This title is what mostrarAgregarFoto and mostrarVerFotos check.
                                // It is set only when the document has at least one field, and a
                                // search that finds nothing clears it.
                                tvDatosDocumento.setText("DATOS DE " + csSpinner.getTextoSeleccionado());
                            }
                            // The results panel appears only after its fields are added. The
                            // keyboard is hidden only when some view has focus, since its window
                            // token comes from that view.
                            llDatos.setVisibility(View.VISIBLE);
                            if (getCurrentFocus() != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getCurrentFocus()
                                        .getWindowToken(), 0);

                            }
                            Toast.makeText(getApplicationContext(), "Documento encontrado exitosamente.", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (getCurrentFocus() != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus()
                                    .getWindowToken(), 0);
                        }
                        // This hides the results and clears the title text, so the photo buttons
                        // do not open with a code that was not found.
                        llDatos.setVisibility(View.GONE);
                        tvDatosDocumento.setText("");
                        Toast.makeText(getApplicationContext(), Utils.getMensaje(response), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A transport failure leaves the title and fields from the last answered
                    // search, so the photo buttons keep working with them.
                    Toast.makeText(getApplicationContext(), "Error Comuniquese con soporte. 7 " + responseString, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    // Runs after either outcome and is the only place the non-cancelable dialog
                    // closes.
                    progressDialog.dismiss();
                }
            });

        } else {
            Toast.makeText(getApplicationContext(), "El campo codigo es obliglatorio para la consulta.", Toast.LENGTH_SHORT).show();
        }
    }

    public void mostrarAgregarFoto(View view) {
        // Non-empty title text means the last answered search found the document.
        String datos = tvDatosDocumento.getText().toString();
        if (datos.length() > 0) {
            Intent intent = new Intent(this, AgregarMultiFoto.class);
            // The code is read from the box at tap time, so editing it after a search sends the
            // edited code, not the searched one.
            intent.putExtra("codigo", etCodigo.getText().toString());
            intent.putExtra("modulo", String.valueOf(csSpinner.getCodigoSeleccionado()));
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), "Primero debe buscar un modulo.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same title check as mostrarAgregarFoto, but opens the list of uploaded photos.
     */
    public void mostrarVerFotos(View view) {
        String datos = tvDatosDocumento.getText().toString();
        if (datos.length() > 0) {
            Intent intent = new Intent(this, ListadoFotos.class);
            intent.putExtra("codigo", etCodigo.getText().toString());
            intent.putExtra("modulo", String.valueOf(csSpinner.getCodigoSeleccionado()));
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), "Primero debe buscar un modulo.", Toast.LENGTH_LONG).show();
        }
    }

    private void initComponents() {
        etCodigo = (EditText) findViewById(R.id.etCodigo);
        tvDatosDocumento = (TextView) findViewById(R.id.tvDatosDocumento);
        llDatosDocumento = (LinearLayout) findViewById(R.id.llDatosDocumento);
        llDatos = (LinearLayout) findViewById(R.id.llDatos);
        // Results stay hidden until the first found document.
        llDatos.setVisibility(View.GONE);

        // Starts as an empty array, so the field is not null before any reply arrives.
        documentoJSON = new JSONArray();

        sDocumentoCargueFoto = (Spinner) findViewById(R.id.sDocumentoCargueFoto);
        // The spinner is driven by a CSSpinner built from the widget and five fixed strings; its
        // selected code and text feed consultar and both photo buttons.
        csSpinner = new CSSpinner(this, sDocumentoCargueFoto, "tb_documento", "modulo_codigo", "documento_nombre", "documento_movil = TRUE", "tipos de modulo");
        csSpinner.poblarSpinner(sharedPref);
    }
}
