/*
 * Reads the standard fields of a REST reply object: the satisfactorio flag, the mensaje text and
 * the respuesta array. Each has its own fallback when the field is absent or of the wrong type.
 */
package net.mibenor.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Verificar si el mensaje que vuelve del servicio REST fue satisfactorio.
     * @return
     * @param response objecto obtenido del REST
     */
    public static boolean isSuccess(JSONObject response){
        // A missing or non-boolean satisfactorio counts as failure.
        boolean satisfactorio = false;
        try {
            satisfactorio = response.getBoolean("satisfactorio");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return satisfactorio;
    }

    /**
     * Obtener el mensaje de la respuesta REST.
     * @return
     * @param response
     */
    public static String getMensaje(JSONObject response){
        String mensaje = "";
        try {
            mensaje = response.getString("mensaje");
        } catch (JSONException e) {
            // The exception text becomes the message, so a missing field still yields displayable
            // text.
            mensaje = e.getMessage();
        }

        return mensaje;
    }

    /**
     * Obtener la respuesta (JSONARRAY) de la respuesta REST.
     * @return
     * @param response
     */
    public static JSONArray getRespuesta(JSONObject response){
        // Stays null when respuesta is absent or not an array, so callers must check.
        JSONArray vector = null;
        try {
            vector = response.getJSONArray("respuesta");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return vector;
    }
}
