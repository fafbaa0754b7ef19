/*
 * Shared base for the endpoint clients. A subclass supplies its endpoint name through getEndpoint,
 * and request and upload build the path "/" + endpoint + "/" + action. They hand that path, the
 * callback and any name-value parameters to the WebServiceClient singleton.
 */
package api;

import java.io.File;

import app.http.HttpMethod2;
import app.http.ProgressListener;
import app.http.WebServiceClient;
import app.net.ResponseCallback;
import org.apache.http.NameValuePair;

public abstract class BaseApi {

    protected abstract String getEndpoint();

    protected void request(String action, HttpMethod2 method, int cacheAgeInSeconds, ResponseCallback callback, NameValuePair... parameters) {
        // Example: endpoint "alert" and action "news" give the path "/alert/news".
        WebServiceClient.getInstance().send("/" + getEndpoint() + "/" + action, method, callback, parameters);
    }

    protected void upload(String action, File file, ResponseCallback callback, ProgressListener progressListener, NameValuePair... parameters) {
        WebServiceClient.getInstance().uploadFile("/" + getEndpoint() + "/" + action, file, callback, parameters);
    }
}
