package auth.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Apply this annotation to methods of a TokenApi implementation that require the access token to be refreshed when encountering an unauthorized error.
 *
 * To use {@link TokenRefreshProxy}, your TokenApi should be like this:
 *
 * <code>
 *     public class MyTokenApi implements TokenApi {
 *         @RefreshOnUnauthorized
 *         public ApiResult<LineProfile> myForbiddenMethod() { ... }
 *     }
 *
 *     public static TokenApi wrap(TokenApi upstream) {
 *         return {@link TokenRefreshProxy}.wrap(upstream);
 *     }
 * </code>
 *
 * If the refresh fails, the original ApiResult is returned, unless the refresh failed with a network error,
 * in which case the refresh result is returned.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RefreshOnUnauthorized {}
