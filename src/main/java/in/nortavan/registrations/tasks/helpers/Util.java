/*
 * Reads an InputStream fully into memory and decodes it as UTF-8. Returns null on any failure and
 * closes the stream whenever it is non-null.
 */
package in.nortavan.registrations.tasks.helpers;

import in.nortavan.registrations.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {

    public static String convertingInputToString(InputStream is) {

        StringBuilder builder = new StringBuilder();
        // Bytes are collected first and decoded once, so a multi-byte UTF-8 character split across
        // two 4096-byte reads still decodes correctly.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        String result = null;
        int count;
        try {
            // A null stream throws NullPointerException here; the Exception handler catches it, so
            // the result is null.
            while((count = is.read(buffer))!=-1){
                bytes.write(buffer, 0, count);
            }
            builder.append(bytes.toString("UTF-8"));

            result = builder.toString();
            Logger.info("result string : "+result);
        }  catch (IOException e) {
            Logger.logStackTrace(e);
        }  catch (IndexOutOfBoundsException e) {
            Logger.logStackTrace(e);
        } catch (Exception e) {
            Logger.logStackTrace(e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                Logger.logStackTrace(e);
            }
        }

        return result;
    }

}
