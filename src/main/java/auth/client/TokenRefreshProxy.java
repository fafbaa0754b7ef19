/*
 * Wraps a TokenApi in a dynamic proxy that forwards each call to the real object. For methods
 * whose implementation carries @RefreshOnUnauthorized, an HTTP 401 first result makes the proxy
 * refresh the access token and call once more. Whether a method is annotated is looked up on the
 * target's class and cached per Method.
 */
package auth.client;

import app.line.TokenApi;

import com.linecorp.linesdk.LineAccessToken;

import api.ApiResult;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Token refresh proxy class, automatically refreshes the token and retries the request when the result is unauthorized (401).
 * <p>
 * How to use:
 * 1. Wrap your TokenApi implementor like this: TokenRefreshProxy.wrap(new YourTokenApiImpl())
 * 2. Apply the @RefreshOnUnauthorized annotation on the implementing methods that require refresh
 * </p>
 */
public class TokenRefreshProxy {
    /**
     * The proxy implements only TokenApi, so callers must hold it by that interface; the target's
     * class loader defines the proxy class.
     */
    public static TokenApi wrap(TokenApi target) {
        return (TokenApi) Proxy.newProxyInstance(
                target.getClass().getClassLoader(),
                new Class[]{TokenApi.class},
                new RefreshHandler(target)
        );
    }

    private static class RefreshHandler implements InvocationHandler {
        private final TokenApi target;
        private final Map<Method, Boolean> cache;

        /**
         * The invoked Method comes from the TokenApi interface, so the annotation is looked up on
         * the same-named method with identical parameter types in the target's class and its
         * superclasses. The true or false answer is cached, so the walk happens once per method.
         */
        private boolean requiresRefresh(Method invokedMethod) {
            Boolean cached = cache.get(invokedMethod);
            if (cached != null) {
                return cached;
            }

            String methodName = invokedMethod.getName();
            Class<?>[] argsType = invokedMethod.getParameterTypes();

            Class<?> actualClass = target.getClass();
            while (actualClass != null) {
                try {
                    Method actualMethod = actualClass.getDeclaredMethod(methodName, argsType);
                    RefreshOnUnauthorized ruaOnActualMethod = actualMethod.getAnnotation(RefreshOnUnauthorized.class);
                    if (ruaOnActualMethod != null) {
                        cache.put(invokedMethod, true);
                        return true;
                    }
                } catch (NoSuchMethodException ignored) {
                    // Fine, also check the parent class.
                }
                actualClass = actualClass.getSuperclass();
            }

            cache.put(invokedMethod, false);
            return false;
        }

        private static boolean isUnauthorized(Object result) {
            if (!(result instanceof ApiResult)) {
                return false;
            }
            // Only an ApiResult whose error reports HTTP 401 triggers a refresh; other codes and
            // non-ApiResult returns pass through.
            return ((ApiResult<?>) result).getError().getHttpResponseCode() == 401;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result;
            try {
                result = method.invoke(target, args);
            } catch (InvocationTargetException e) {
                // Rethrows the target's own exception instead of the reflection wrapper, so
                // callers see what the method threw.
                throw e.getTargetException();
            }

            if (!requiresRefresh(method) || !isUnauthorized(result)) {
                return result;
            }

            // Access token fails. Try to refresh the token.
            ApiResult<LineAccessToken> refreshResult = target.refreshAccessToken();
            if (!refreshResult.isSuccess()) {
                // A network failure during refresh is returned in place of the 401; any other
                // refresh failure returns the original 401 result.
                return refreshResult.isNetworkError() ? refreshResult : result;
            }

            // Refresh succeeds. Try again.
            try {
                // The call is retried exactly once; a second 401 is returned as is, without
                // another refresh.
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getTargetException();
            }
        }

        private RefreshHandler(TokenApi target) {
            this.target = target;
            cache = new ConcurrentHashMap<>(0);
        }
    }
}
