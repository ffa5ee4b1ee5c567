/*
 * Shows which barcode type was read and, when the user confirms, sends a certified-delivery
 * request for it. onCreate takes the scanned value and type, plus the document and module codes,
 * from the launching intent and loads the session preferences. realizarEntregaCertificada then
 * posts these, together with user, company and cost-centre values, to the same server script used
 * for photo uploads, using the action realizarEntregaCertificada. On an accepted response it opens
 * Principal; otherwise it shows the server's message.
 */
package net.mibenor.cargueFotoSilogtran;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import net.mibenor.util.ManejadorRespuestaJson;
import net.mibenor.util.RestUtil;
import net.mibenor.util.Sesion;
import net.mibenor.util.Utils;

import org.apache.http.Header;
import org.json.JSONObject;

public class EscaneoCodigoDeBarrasCorrecto extends AppCompatActivity {

    String valorCodigoDeBarras;
    String tipoCodigoDeBarras;
    String modulo;
    String codigoDocumento;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_escaneo_codigo_de_barras_correcto);

        Intent intent = getIntent();
        valorCodigoDeBarras = intent.getStringExtra("valorCodigoDeBarras");
        tipoCodigoDeBarras = intent.getStringExtra("tipoCodigoDeBarras");
        modulo = intent.getStringExtra("modulo");
        codigoDocumento = intent.getStringExtra("codigoDocumento");

        TextView tvCodigoDeBarrasInfo = (TextView) findViewById(R.id.tvCodigoDeBarrasInfo);
        tvCodigoDeBarrasInfo.setText("CODIGO " + tipoCodigoDeBarras + " LEIDO");

        Sesion.validarSesion(getApplicationContext(), this);
        // sharedPref must be set before realizarEntregaCertificada runs, because that method reads
        // the server address and user values from it.
        sharedPref = Sesion.getSesion(getApplicationContext(), this);
    }

    public void realizarEntregaCertificada(View view) {

        // The user cannot dismiss the dialog. It closes only in onFinish, after either success or
        // failure.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Realizando entrega certificada, espere un momento por favor ...");
        progressDialog.show();

        RequestParams requestParams = new RequestParams();
        requestParams.add("accion", "realizarEntregaCertificada");
        requestParams.add("usuarioIp", sharedPref.getString("usuarioIp", ""));
        requestParams.add("empresaLogin", sharedPref.getString("empresaLogin", ""));
        requestParams.add("codigoDocumento", codigoDocumento);
        // The scanned value is sent as codigo and its type as tipoCodigo, alongside the document
        // code the screen was opened with.
        requestParams.add("codigo", valorCodigoDeBarras);
        requestParams.add("tipoCodigo", tipoCodigoDeBarras);
        requestParams.add("usuario_codigo", sharedPref.getString("usuarioCodigoExterno", ""));
        requestParams.add("modulo", modulo);
        requestParams.add("empresa_codigo", sharedPref.getString("empresaCodigo", ""));
        requestParams.add("cencos_codigo", sharedPref.getString("cencosCodigo", ""));

        // Up to 3 retries and a 30000 ms timeout. The URL is the protocol (default http), then
        // usuarioIp as host, then the script path.
        RestUtil.setMaxRetriesAndTimeout(3, 30000);
        RestUtil.post(sharedPref.getString("direccionProtocolo", "http") + "://" + sharedPref.getString("usuarioIp", "") + "/silogtranmovil/apps/cargueFotoSilogtran/cargueFotoSilogtran.php", requestParams, new ManejadorRespuestaJson() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Principal is opened only on success. On a rejection the user stays on this
                // screen and can try again.
                if (Utils.isSuccess(response)) {
                    Toast.makeText(getApplicationContext(), "La entrega certificada ha sido realizada satisfactoriamente.", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(EscaneoCodigoDeBarrasCorrecto.this, Principal.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), Utils.getMensaje(response), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(getApplicationContext(), responseString, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }
        });
    }
}
