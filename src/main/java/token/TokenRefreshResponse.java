package token;

/**
 * The answer to a token refresh. The refresh token may be empty when the server keeps the old one.
 */
public class TokenRefreshResponse {
    private final String accessToken;
    private final long expiresInMillis;
    private final String refreshToken;

    public TokenRefreshResponse(String accessToken, long expiresInMillis, String refreshToken) {
        this.accessToken = accessToken;
        this.expiresInMillis = expiresInMillis;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresInMillis() {
        return expiresInMillis;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
