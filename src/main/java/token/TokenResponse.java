package token;

import com.linecorp.linesdk.Scope;

import java.util.List;

/**
 * The answer to a token verification: the remaining lifetime and the granted scopes.
 */
public class TokenResponse {
    private final long expiresInMillis;
    private final List<Scope> scopes;

    public TokenResponse(long expiresInMillis, List<Scope> scopes) {
        this.expiresInMillis = expiresInMillis;
        this.scopes = scopes;
    }

    public long getExpiresInMillis() {
        return expiresInMillis;
    }

    public List<Scope> getScopes() {
        return scopes;
    }
}
