/*
 * Wraps a server error whose subMessage may be plain text or a nested object, and turns either
 * form into an ErrorSub holding an error text and a code.
 */
package in.nortavan.bulbulapplication.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;

import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class ErrorMsg implements Serializable {

    private Object subMessage;

    public ErrorSub getSubMessage() {
        // A plain string becomes the error text, and the code is left null.
        if (subMessage instanceof String) {
            ErrorSub errorSub = new ErrorSub();
            errorSub.error = (String) subMessage;
            return errorSub;
        }

        // A map form is turned into JSON text and parsed by Gson into ErrorSub; any other shape,
        // such as a list, fails the cast and yields null.
        try {
            LinkedTreeMap treeMap = (LinkedTreeMap ) subMessage;
            JSONObject obj = new JSONObject(treeMap);
            Gson gson = new Gson();

            return gson.fromJson(obj.toString(), ErrorSub.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public class ErrorSub {
        private String error;
        private String code;

        public String getCode() {
            return code;
        }

        public String getError() {
            return error;
        }
    }
}
