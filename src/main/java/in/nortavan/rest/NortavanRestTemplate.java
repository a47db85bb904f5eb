package in.nortavan.rest;

import android.content.Context;

import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * The RestTemplate the async tasks use, reading and writing JSON with Gson.
 */
public class NortavanRestTemplate {

    private static NortavanRestTemplate instance;

    public static NortavanRestTemplate getInstance(String username, String password) {
        if (instance == null) {
            instance = new NortavanRestTemplate();
        }
        return instance;
    }

    public RestTemplate getRestTemplate(Context context) {
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.getMessageConverters().add(0, new GsonHttpMessageConverter());
        return restTemplate;
    }
}
