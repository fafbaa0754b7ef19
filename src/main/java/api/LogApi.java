/*
 * Sends error reports to the "log" endpoint. sendErrorDump POSTs to "/log/dump_error" with title,
 * body, data, username and two alarm flags, and the JSON reply goes to the handler.
 */
package api;

import app.http.HttpMethod2;
import app.net.JsonObjectHandler;
import org.apache.http.message.BasicNameValuePair;

public class LogApi extends BaseApi {
    private static LogApi instance;

    private LogApi() {}

    public static LogApi getInstance() {
        if (instance == null) {
            instance = new LogApi();
        }

        return instance;
    }

    /**
     * emailAlarm and alertAlarm are boxed Booleans that the ternaries unbox, so a null for either
     * throws NullPointerException before any request is built; true is sent as "1" and false as
     * "0".
     */
    public void sendErrorDump(String title, String errorMessage, String data, String username, Boolean emailAlarm, Boolean alertAlarm, JsonObjectHandler handler) {
        this.request("dump_error", HttpMethod2.POST, -1, handler,
                new BasicNameValuePair("title", title),
                new BasicNameValuePair("body", errorMessage),
                new BasicNameValuePair("data", data),
                new BasicNameValuePair("username", username),
                new BasicNameValuePair("email_alarm", emailAlarm ? "1" : "0"),
                new BasicNameValuePair("alert_alarm", alertAlarm ? "1" : "0"));
    }

    @Override
    public String getEndpoint() {
        return "log";
    }
}
