/*
 * Singleton client for account actions on the "member" endpoint. Each method only builds its
 * parameters and passes them, with the caller's handler, to BaseApi.request under
 * "/member/<action>". The handler type varies by call: a JSON object handler, a string result
 * handler or a DeprecatedObjectHandler. MemberData is a profile holder whose strings start empty
 * and whose flags start false, so a fresh instance holds no nulls.
 */
package api;

import java.util.ArrayList;

import app.http.HttpMethod2;
import app.net.DeprecatedObjectHandler;
import app.net.JsonObjectHandler;
import app.net.StringResultHandler;
import app.util2.AppUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MemberApi extends BaseApi {
    public static class MemberData {
        public String username = "";
        public String nickname = "";
        public String linkedAccounts = "";
        public String email = "";
        public boolean emailVerified = false;
        public String avatarUrl = "";
        public String language = "";
        public boolean isPremium = false;
        public boolean thirdPartAccount = false;
    }
    private static MemberApi instance;

    private MemberApi() {}

    public static MemberApi getInstance() {
        if (instance == null) {
            instance = new MemberApi();
        }

        return instance;
    }

    /**
     * No parameters are sent, so the address being checked is not taken from the caller.
     */
    public void checkEmail(JsonObjectHandler callback) {
        this.request("check_email", HttpMethod2.POST, -1, callback);
    }

    public void facebookLogin(String token, StringResultHandler callback) {
        // The token is passed as access_token and the outcome arrives as a string result.
        this.request("facebook_login", HttpMethod2.POST, -1, callback,
                new BasicNameValuePair("access_token", token));
    }

    /**
     * The only GET call in this class; every other method here uses POST.
     */
    public void getUserInfo(DeprecatedObjectHandler callback) {
        this.request("getuserinfo", HttpMethod2.GET, -1, callback);
    }

    public void sendFeedback(String feedBackMessage, JsonObjectHandler callback) {
        // The message goes out under the name feedback_value, built through a list the same way
        // updateEmail does.
        ArrayList parameters = new ArrayList();
        parameters.add(new BasicNameValuePair("feedback_value", feedBackMessage));
        this.request("sent_user_feedback", HttpMethod2.POST, -1, callback, (NameValuePair[]) parameters.toArray(new NameValuePair[0]));
    }

    public void signIn(String username, String password, StringResultHandler handler) {
        // Credentials use the bracketed names user[username] and user[password], whereas signUp
        // sends the flat names username and password.
        this.request("signin", HttpMethod2.POST, -1, handler,
                new BasicNameValuePair("user[username]", username),
                new BasicNameValuePair("user[password]", password));
    }

    public void signUp(String username, String password, String email, String country, String languageTag, StringResultHandler handler) {
        // The uuid is read from AppUtils.getDeviceId at call time, the same source
        // DeviceApi.registerToken uses for its uuid.
        this.request("signup", HttpMethod2.POST, -1, handler,
                new BasicNameValuePair("username", username),
                new BasicNameValuePair("password", password),
                new BasicNameValuePair("email", email),
                new BasicNameValuePair("country", country),
                new BasicNameValuePair("lang", languageTag),
                new BasicNameValuePair("uuid", AppUtils.getDeviceId())
        );
    }

    public void updateEmail(String email, JsonObjectHandler handler) {
        ArrayList parameters = new ArrayList();
        parameters.add(new BasicNameValuePair("email", email));
        this.request("update_email", HttpMethod2.POST, -1, handler,
                (NameValuePair[]) parameters.toArray(new NameValuePair[0]));
    }

    @Override
    public String getEndpoint() {
        return "member";
    }
}
