/*
 * Posts one SMS to Twilio's REST Messages endpoint on the AsyncTask background thread.
 * doInBackground takes the recipient as params[0] and the text as params[1], and form-encodes them
 * with the sending number. It authenticates with HTTP Basic using the account SID and token. It
 * returns the status code followed by the response body, or null if any step throws.
 */
package com.jallelia;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Sends one SMS through Twilio's Messages REST API: execute(number, body). The API address,
 * account SID, auth token and sending number are the twilio_* string resources.
 */
public class TwilioAsyncTask extends AsyncTask<String, Void, String> {

    private static final String TAG = "TwilioAsyncTask";
    private final Context context;

    public TwilioAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        String accountSid = context.getString(R.string.twilio_account_sid);
        String authToken = context.getString(R.string.twilio_auth_token);
        try {
            // The account SID appears twice: in the path and, below, as the Basic user name.
            URL url = new URL(context.getString(R.string.twilio_api_url) + "/2010-04-01/Accounts/" + accountSid + "/Messages.json");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // NO_WRAP keeps the Base64 text on one line; a line break inside a header value would
            // break the request.
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
                    (accountSid + ":" + authToken).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Each value is URL-encoded, so a leading + in a number is sent as %2B rather than
            // read as a space, and line breaks in the body survive.
            String form = "To=" + URLEncoder.encode(params[0], "UTF-8")
                    + "&From=" + URLEncoder.encode(context.getString(R.string.twilio_from_number), "UTF-8")
                    + "&Body=" + URLEncoder.encode(params[1], "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // Responses with status 400 or higher carry their body on the error stream, which may
            // be null; the loop checks for that before reading.
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                byte[] buffer = new byte[4096];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            // For example, "201 " followed by the JSON body. Callers receive the status even when
            // the API rejected the message; null means the request itself failed.
            String result = status + " " + answer.toString("UTF-8");
            Log.i(TAG, "SMS to " + params[0] + ": " + result);
            return result;
        } catch (Exception e) {
            Log.e(TAG, "SMS to " + params[0] + " failed", e);
            return null;
        }
    }
}
