package token;

/**
 * The stored LINE tokens: the access token, its lifetime, the client time it was issued and the
 * refresh token.
 */
public class AccessTokenRecord {
    private final String accessToken;
    private final long expiresInMillis;
    private final long issuedClientTimeMillis;
    private final String refreshToken;

    public AccessTokenRecord(String accessToken, long expiresInMillis, long issuedClientTimeMillis, String refreshToken) {
        this.accessToken = accessToken;
        this.expiresInMillis = expiresInMillis;
        this.issuedClientTimeMillis = issuedClientTimeMillis;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresInMillis() {
        return expiresInMillis;
    }

    public long getIssuedClientTimeMillis() {
        return issuedClientTimeMillis;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
