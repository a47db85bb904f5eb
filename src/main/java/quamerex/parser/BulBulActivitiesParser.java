/*
 * Reads activity JSON from files on disk. parse reads a file whose top level must be a JSON object
 * and returns it re-serialized, or null after logging any failure. convertFileToString returns the
 * raw text and lets IOException reach the caller.
 */
package quamerex.parser;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class BulBulActivitiesParser {

    private static final String TAG = BulBulActivitiesParser.class.getSimpleName();

    public static String parse(String path_of_json_file) {
        JSONParser parser = new JSONParser();
        try (FileReader fileReader = new FileReader(path_of_json_file)) {
            Object obj = parser.parse(fileReader);
            // A top-level array throws ClassCastException here, which the catch turns into a null
            // result.
            JSONObject jsonObject = (JSONObject) obj;
            if (jsonObject != null) {
                return jsonObject.toString();
            }
        } catch (Exception e) {
            Log.e(TAG, "Filed to parse json file" + path_of_json_file);
        }
        return null;
    }

    // !---------------ACTIVITY JSON FILE CONVERTER---------------!//
    public static String convertFileToString(String path) throws IOException {

        try (FileInputStream fis = new FileInputStream(path);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
            // Appending '\n' to every line turns CRLF into '\n' and ends non-empty output with a
            // newline; an empty file gives "".
            String mLine = reader.readLine();
            StringBuilder s = new StringBuilder();
            while (mLine != null) {
                s.append(mLine).append('\n');
                mLine = reader.readLine();
            }
            return s.toString();
        }
    }
}
