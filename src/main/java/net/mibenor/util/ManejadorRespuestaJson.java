/*
 * Subclasses handle failures by overriding the String variant of onFailure; this class routes the
 * JSONObject variant into it, so one override covers both kinds of failure.
 */
package net.mibenor.util;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Manejador de las respuestas del servicio. Sin conexion, o con un error del servidor en JSON, la
 * libreria llama al onFailure con JSONObject; aqui se pasa al onFailure con texto, con el que cada
 * pantalla avisa al usuario.
 */
public class ManejadorRespuestaJson extends JsonHttpResponseHandler {

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        // When the server sent a JSON error body, Utils.getMensaje extracts the text; when there
        // is no body, as with a refused connection, the exception's message is passed on instead.
        onFailure(statusCode, headers, errorResponse != null ? Utils.getMensaje(errorResponse) : throwable.getMessage(), throwable);
    }
}
