package in.nortavan.registrations.tasks.helpers;

import in.nortavan.registrations.logger.Logger;

import java.io.IOException;
import java.io.InputStream;

public class Util {

    public static String convertingInputToString(InputStream is) {

        StringBuilder builder = new StringBuilder();
        byte[] buffer = new byte[4096];
        String result = null;
        int count;
        try {
            while((count = is.read(buffer))!=-1){
                String partialStr = new String(buffer, 0 , count);
                builder.append(partialStr);
            }

            result = builder.toString();
            Logger.info("result string : "+result);
        }  catch (IOException e) {
            Logger.logStackTrace(e);
        }  catch (IndexOutOfBoundsException e) {
            Logger.logStackTrace(e);
        } catch (Exception e) {
            Logger.logStackTrace(e);
        }

        return result;
    }

}
