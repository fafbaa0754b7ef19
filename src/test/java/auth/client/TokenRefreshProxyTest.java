package auth.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import api.ApiResult;
import app.line.TokenApi;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineProfile;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import network.HttpApi;
import network.ProfileApi;
import org.junit.Test;
import token.AccessTokenRecord;
import token.TokenRefreshResponse;
import token.TokenResponse;
import token.TokenStore;

public class TokenRefreshProxyTest {
    private AccessTokenRecord stored = new AccessTokenRecord("old", 1000L, 0L, "refresh-1");
    private final List<String> profileCallTokens = new ArrayList<>();
    private int refreshCalls;

    /** Token API that answers 401 to any access token but "new". */
    private final ProfileApi profileApi = (ProfileApi) Proxy.newProxyInstance(
            ProfileApi.class.getClassLoader(), new Class<?>[]{ProfileApi.class}, (proxy, method, args) -> {
                String token = ((AccessTokenRecord) args[0]).getAccessToken();
                profileCallTokens.add(token);
                return token.equals("new")
                        ? ApiResult.success(new LineProfile("Ann"))
                        : ApiResult.error(api.ErrorCode.INTERNAL_ERROR, new LineApiError(401, "expired"));
            });

    private final HttpApi httpApi = new HttpApi() {
        @Override
        public ApiResult<?> logout(String channelId, AccessTokenRecord accessToken) {
            throw new AssertionError();
        }

        @Override
        public ApiResult<TokenRefreshResponse> refreshToken(String channelId, AccessTokenRecord accessToken) {
            refreshCalls++;
            return ApiResult.success(new TokenRefreshResponse("new", 2000L, ""));
        }

        @Override
        public ApiResult<TokenResponse> verifyToken(AccessTokenRecord accessToken) {
            throw new AssertionError();
        }
    };

    private final TokenStore tokenStore = new TokenStore() {
        @Override
        public AccessTokenRecord get() {
            return stored;
        }

        @Override
        public void save(AccessTokenRecord accessToken) {
            stored = accessToken;
        }

        @Override
        public void clear() {
            stored = null;
        }
    };

    @Test
    public void unauthorizedCallRefreshesOnceAndRetriesWithTheNewToken() {
        TokenApi api = TokenRefreshProxy.wrap(new AuthApiClient("channel", httpApi, profileApi, tokenStore));

        ApiResult<LineProfile> result = api.getProfile();

        assertTrue(result.isSuccess());
        assertEquals("Ann", result.getValue().getDisplayName());
        assertEquals(1, refreshCalls);
        assertEquals(List.of("old", "new"), profileCallTokens);
        // The empty refresh token in the answer keeps the stored one.
        assertEquals("refresh-1", stored.getRefreshToken());
    }
}
