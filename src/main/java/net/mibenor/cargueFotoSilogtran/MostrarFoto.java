/*
 * Builds a plain HTTP address from three intent extras, downloads it asynchronously and decodes
 * the bytes into the single ImageView. A failed request and a body that is not an image both end
 * in the same long toast, so the user sees one message for either case.
 */
package net.mibenor.cargueFotoSilogtran;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Shows one uploaded photo, loaded from the server named by the "imagenIP" extra under the "ruta"
 * and "nombreArchivo" extras that ListadoFotos sends.
 */
public class MostrarFoto extends AppCompatActivity {

    ImageView ivFoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mostrar_foto);
        ivFoto = (ImageView) findViewById(R.id.ivFoto);

        Intent intent = getIntent();
        String url = "http://" + intent.getStringExtra("imagenIP") + "/" + intent.getStringExtra("ruta") + "/" + intent.getStringExtra("nombreArchivo");
        new AsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A successful response can still be something other than an image, such as an
                // error page; in that case decodeByteArray returns null, which is why the next
                // check is needed.
                Bitmap foto = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                if (foto != null) {
                    ivFoto.setImageBitmap(foto);
                } else {
                    Toast.makeText(getApplicationContext(), "No se pudo cargar la foto.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), "No se pudo cargar la foto.", Toast.LENGTH_LONG).show();
            }
        });
    }
}
