/*
 * Collects photos for one request code taken from the launching intent, each tagged with a
 * document type picked in a spinner, and uploads them. A photo is either captured by the camera
 * into a new file or copied from the gallery into a new file; in both cases a PENDIENTE Imagen
 * record is saved that points at that file. The list view shows only PENDIENTE records for this
 * code and is rebuilt from the database after each change. Uploading posts every listed photo in
 * its own request and marks each accepted one SUBIDA, which drops it from the list. The path of
 * the file being filled is kept in rutaFotoActual from the moment the camera or gallery is
 * launched until its result is handled.
 */
package net.mibenor.cargueFotoSilogtran;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.mibenor.entidades.Imagen;
import net.mibenor.libsadapter.ImagenAdapter;
import net.mibenor.libsadapter.ModeloImagenAdapter;
import net.mibenor.util.CSSpinner;
import net.mibenor.util.ManejadorRespuestaJson;
import net.mibenor.util.RestUtil;
import net.mibenor.util.Sesion;
import net.mibenor.util.Utils;

import org.apache.http.Header;
import org.json.JSONObject;

public class AgregarMultiFoto extends AppCompatActivity {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery pick.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_SELECT_PICTURE = 2;
    /**
     * Absolute path of the latest file made by configurarArchivoImagen. It is set before the
     * camera or copy writes to that file and is read when the result arrives. It is cleared to
     * null when file creation or the copy fails, so no record is saved.
     */
    String rutaFotoActual;
    Button btn_seleccionarfoto;
    Button btn_tomarfoto;
    TextView agrmulfot_lbl_solicitud;
    Spinner agrmulfot_spn_imagendocumento;
    CSSpinner csSpinner;
    ListView lvItemsFoto;
    /**
     * Backing list of the adapter. refrescarListaFotos empties and refills this same object, so
     * the positions in the long-click handler index it directly.
     */
    ArrayList<ModeloImagenAdapter> alImagenes = new ArrayList<>();
    ImagenAdapter imagenAdapter;
    /**
     * codigo tags each saved Imagen and filters both the list and the duplicate check. modulo
     * filters the document-type spinner and is sent with each upload.
     */
    String codigo;
    String modulo;
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agregar_multi_foto);
        Intent intent = getIntent();
        codigo = intent.getStringExtra("codigo");
        modulo = intent.getStringExtra("modulo");
        initComponents();
    }

    private void initComponents() {
        Sesion.validarSesion(getApplicationContext(), this);
        // sharedPref is read once here and then used by the spinner query and by every upload
        // request.
        sharedPref = Sesion.getSesion(getApplicationContext(), this);

        btn_seleccionarfoto = (Button) findViewById(R.id.btn_seleccionarfoto);
        btn_tomarfoto = (Button) findViewById(R.id.btn_tomarfoto);

        agrmulfot_lbl_solicitud = (TextView) findViewById(R.id.agrmulfot_lbl_solicitud);
        agrmulfot_lbl_solicitud.setText(codigo);

        agrmulfot_spn_imagendocumento = (Spinner) findViewById(R.id.agrmulfot_spn_imagendocumento);
        // The spinner lists tb_imagendocumento rows, with codes from imadoc_codigo and labels from
        // imadoc_nombre, limited by the where clause. For modulo "3" the filter is "modulo_codigo
        // = 3".
        csSpinner = new CSSpinner(this, agrmulfot_spn_imagendocumento, "tb_imagendocumento", "imadoc_codigo", "imadoc_nombre", "modulo_codigo = " + modulo, "tipos de modulo");
        csSpinner.poblarSpinner(sharedPref);

        lvItemsFoto = (ListView) findViewById(R.id.lvItemsFoto);
        refrescarListaFotos();

        /*
        * Borrar elementos en listar con solo presionar de manera prolongada sobre el elemento
        */
        lvItemsFoto.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                AlertDialog.Builder adb = new AlertDialog.Builder(AgregarMultiFoto.this);
                // The position is copied to a final local because the dialog's click callback runs
                // later and has its own int parameter of the same name.
                final int posicionAEliminar = i;
                adb.setTitle("Borrar foto");
                adb.setMessage("¿Esta seguro que quiere borrar la foto referente a " + alImagenes.get(i).getTipoDocumento() + "?");
                adb.setNegativeButton("No", null);
                adb.setPositiveButton("Si", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The model's codigo holds the database id set in refrescarListaFotos. The
                        // record is found by that id and deleted before the in-memory entry is
                        // removed and the adapter is told to redraw.
                        Imagen imagen = Imagen.findById(Imagen.class, alImagenes.get(posicionAEliminar).getCodigo());
                        imagen.delete();
                        alImagenes.remove(posicionAEliminar);
                        imagenAdapter.notifyDataSetChanged();
                    }
                });
                adb.show();
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                if (resultCode == RESULT_OK) {
                    // rutaFotoActual is null when tomarFoto could not create the target file. In
                    // that case the camera had no output file and nothing is stored.
                    if (rutaFotoActual != null) {
                        // The record takes the document type selected in the spinner when the
                        // result arrives. It starts as PENDIENTE, so it appears in the list and is
                        // picked up by subirFoto.
                        Imagen imagen = new Imagen(rutaFotoActual, "PENDIENTE", csSpinner.getTextoSeleccionado(), csSpinner.getCodigoSeleccionado(), codigo);
                        imagen.save();
                        refrescarListaFotos();
                    }
                }
                break;
            case REQUEST_SELECT_PICTURE:
                if (resultCode == RESULT_OK) {
                    try {
                        // An empty destination file is created first so that rutaFotoActual points
                        // at it. The gallery's file is then copied into it, and the record refers
                        // to the copy.
                        File f = configurarArchivoImagen();
                        String fs = getRealPathFromURI(getApplicationContext(), data.getData());
                        // Un proveedor sin ruta de archivo da null: se borra el archivo vacio y se avisa en el catch
                        if (fs == null) {
                            f.delete();
                            throw new FileNotFoundException("la imagen seleccionada no tiene ruta de archivo");
                        }
                        Log.i("ARCHIVO", fs);
                        copy(new File(fs), f);
                        // Runs only after the copy succeeded. On IOException no record is saved,
                        // the path is cleared and a toast tells why.
                        Imagen imagen = new Imagen(rutaFotoActual, "PENDIENTE", csSpinner.getTextoSeleccionado(), csSpinner.getCodigoSeleccionado(), codigo);
                        imagen.save();
                    } catch (IOException e) {
                        Log.i("TEST", e.getMessage());
                        rutaFotoActual = null;
                        Toast.makeText(getApplicationContext(), "No se pudo agregar la foto: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // The list is refreshed whether or not the copy worked.
                    refrescarListaFotos();
                }
                break;
            default:
                break;
        }
    }

    /*
    * Verificar si una imagen ya existe, para evitar imagenes duplicadas
    */
    public boolean imagenYaExiste(String soltra_codigo, String codigo_tipo_documento) {
        boolean bandera = false;
        // Only PENDIENTE records count. Once a photo of a type has been uploaded and marked
        // SUBIDA, the same type can be added again for this code.
        List<Imagen> imagenesBd = Imagen.find(Imagen.class, "codigo = ? and codigo_tipo_documento = ? and estado = ? ", soltra_codigo, codigo_tipo_documento, "PENDIENTE");
        if (imagenesBd.size() > 0) {
            bandera = true;
        }
        return bandera;
    }


    public void tomarFoto(View view) {
        // Does nothing while the spinner's selected code is -1. Otherwise it refuses a second
        // pending photo of the same document type for this code.
        if (csSpinner.getCodigoSeleccionado() != -1) {
            if (!imagenYaExiste(codigo, String.valueOf(csSpinner.getCodigoSeleccionado()))) {
                Intent tomarFotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    // The camera writes the full image into the file given as EXTRA_OUTPUT. If
                    // creating that file fails, the intent is still launched without it and
                    // rutaFotoActual is null, so onActivityResult saves nothing.
                    tomarFotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(configurarArchivoImagen()));
                } catch (IOException e) {
                    e.printStackTrace();
                    rutaFotoActual = null;
                }

                startActivityForResult(tomarFotoIntent, REQUEST_IMAGE_CAPTURE);
            } else {
                Toast.makeText(getApplicationContext(), "Ya ha tomado una foto referente a " + csSpinner.getTextoSeleccionado() + ".", Toast.LENGTH_LONG).show();
            }
        }

    }

    public void seleccionarFoto(View view) {
        if (csSpinner.getCodigoSeleccionado() != -1) {
            if (!imagenYaExiste(codigo, String.valueOf(csSpinner.getCodigoSeleccionado()))) {
                // Picks from the shared image store. onActivityResult turns the returned content
                // URI into a file path.
                Intent seleccionarFotoIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(seleccionarFotoIntent, REQUEST_SELECT_PICTURE);
            } else {
                Toast.makeText(getApplicationContext(), "Ya ha seleccionado una foto referente a " + csSpinner.getTextoSeleccionado() + ".", Toast.LENGTH_LONG).show();
            }
        }
    }

    private File configurarArchivoImagen() throws IOException {
        File f = crearArchivoImagen();
        // This must run before a record is saved, because the record takes its path from
        // rutaFotoActual.
        rutaFotoActual = f.getAbsolutePath();
        return f;
    }

    private File crearArchivoImagen() throws IOException {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dfFecha = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat dfHora = new SimpleDateFormat("HHmmss");

        /*
        * Nombre de imagen -> codigo_HHmmss
        */
        String nombreArchivo = codigo + "_" + dfHora.format(c.getTime());

        /*
        * Ruta del directorio de almacenamiento, se crea con fecha por cada dia que se este introduciendo nuevos archivos
        * ALMACENAMIENTO_EXTERNO/NOMBRE_PAQUETE/imagenesSoltra/FECHA_ACTUAL
        */
        String rutaDirectorioAlmac = Environment.getExternalStorageDirectory().toString() + "/" +
                getApplicationContext().getPackageName() + "/imagenesSoltra/" +
                dfFecha.format(c.getTime());

        File archivoDirectorioFile = new File(rutaDirectorioAlmac);
        // mkdirs creates the whole dated folder chain when it is missing and does nothing when it
        // already exists. If the folder still cannot be made, createTempFile throws IOException to
        // the caller.
        archivoDirectorioFile.mkdirs();

        // For codigo "123" at 14:30:09 the prefix is "123_143009". createTempFile adds random
        // digits between the prefix and ".png", so two photos taken in the same second still get
        // distinct files.
        File archivo = File.createTempFile(
                nombreArchivo,
                ".png",
                archivoDirectorioFile
        );

        return archivo;
    }

    public void subirFoto(View view) {

        /*
        * peticion asincrona;
        * se recorre el listar y se envia cada uno por separado y se actualiza a medida que se van subiendo
        * */
        for (int i = 0; i < alImagenes.size(); i++) {
            // Each photo gets its own non-cancelable dialog, which is dismissed in that request's
            // onFinish, so several dialogs can be open while requests run.
            final ProgressDialog progressDialog = new ProgressDialog(this);

            // Se recoge y se guarda desde afuera en variables finales, debido a que despues se usan en una clase anonima
            // y se deben definir como final desde aqui
            final String tipoDocumentoNombre = alImagenes.get(i).getTipoDocumento();
            // codigoImagen is the database id of the record; the callback uses it to reload and
            // update the record.
            final long codigoImagen = alImagenes.get(i).getCodigo();

            File fileImagen = new File(alImagenes.get(i).getRuta());

            progressDialog.setCancelable(false);
            progressDialog.setMessage("Agregando fotos, espere un momento por favor ...");
            progressDialog.show();

            RequestParams requestParams = new RequestParams();
            try {
                requestParams.add("accion", "subirFoto");
                requestParams.add("usuarioIp", sharedPref.getString("usuarioIp", ""));
                requestParams.add("empresaLogin", sharedPref.getString("empresaLogin", ""));
                requestParams.add("digitalizado_documento", codigo);
                // Se envia el codigo del tipo de documento (imadoc_codigo), no su nombre
                requestParams.add("imagendocumentoCodigo", "" + alImagenes.get(i).getCodigoTipoDocumento());
                requestParams.add("usuario_codigo", sharedPref.getString("usuarioCodigoExterno", ""));
                requestParams.add("modulo", modulo);
                // Attaching a File throws FileNotFoundException when nothing exists at the stored
                // path.
                requestParams.put("imagen", fileImagen);
            } catch (FileNotFoundException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                // Sin el archivo no se envia la peticion; la foto queda PENDIENTE
                progressDialog.dismiss();
                continue;
            }

            // Set before every post: up to 3 retries and a 30000 ms timeout.
            RestUtil.setMaxRetriesAndTimeout(3, 30000);
            // The URL is built from stored preferences: direccionProtocolo (default http), then
            // usuarioIp as host, then the fixed script path.
            RestUtil.post(sharedPref.getString("direccionProtocolo", "http") + "://" + sharedPref.getString("usuarioIp", "") + "/silogtranmovil/apps/cargueFotoSilogtran/cargueFotoSilogtran.php", requestParams, new ManejadorRespuestaJson() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // Only a response that Utils.isSuccess accepts marks the record SUBIDA. The
                    // refresh then drops it from the list, while a rejected photo stays PENDIENTE
                    // and can be sent again.
                    if (Utils.isSuccess(response)) {
                        Imagen imagen = Imagen.findById(Imagen.class, codigoImagen);
                        imagen.setEstado("SUBIDA");
                        imagen.save();
                        Toast.makeText(getApplicationContext(), "La foto (" + tipoDocumentoNombre + ") fue agregada satisfactoriamente.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Error al agregar foto (" + tipoDocumentoNombre + "): " + response.optString("mensaje"), Toast.LENGTH_LONG).show();
                    }
                    refrescarListaFotos();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A transport failure only shows the response text, and the record stays
                    // PENDIENTE.
                    Toast.makeText(getApplicationContext(), responseString, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {
                    progressDialog.dismiss();
                }
            });

        }
    }

    public void refrescarListaFotos() {
        // Removing all of its own elements empties the list but keeps the same object that the
        // long-click handler reads.
        alImagenes.removeAll(alImagenes);
        List<Imagen> imagenesBd = Imagen.find(Imagen.class, "codigo = ? and estado = ?", codigo, "PENDIENTE");

        for (Imagen imagen : imagenesBd) {
            alImagenes.add(new ModeloImagenAdapter(imagen.getId(), imagen.getRuta(), imagen.getEstado(), imagen.getTipoDocumento(), imagen.getCodigoTipoDocumento()));
        }
        // A new adapter is set on each refresh instead of notifying the old one.
        imagenAdapter = new ImagenAdapter(this, alImagenes);
        lvItemsFoto.setAdapter(imagenAdapter);
    }

    /*
    * Copiar archivos, copia de archivo seleccionado a la carpeta app local
    */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read reports the end of the stream. The
                // destination is written from its start.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // Both streams are closed even when a read or write throws.
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /*
    * Sacar la ruta de archivo seleccionado
    */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // Asks the provider for only the DATA column of the picked row. The cursor is closed
            // in finally whether or not reading succeeds.
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // The URI names a single image, so the first row is read.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void escanearCodigoDeBarras(View view) {
        Intent intent = new Intent(this, EscanearCodigoDeBarras.class);
        // Passes the request code as codigoDocumento, along with the module, to the scanning
        // screen.
        intent.putExtra("codigoDocumento", codigo);
        intent.putExtra("modulo", modulo);
        startActivity(intent);
    }
}
