package token;

/**
 * Where the LINE tokens are kept. get returns null when none is stored; a failing store throws.
 */
public interface TokenStore {
    AccessTokenRecord get();

    void save(AccessTokenRecord accessToken);

    void clear();
}
