/*
 * Declares the calls made on an access token. Each takes the token record, two of them also take a
 * channel id, and each returns its outcome wrapped in an ApiResult.
 */
package network;

import api.ApiResult;

import token.AccessTokenRecord;
import token.TokenRefreshResponse;
import token.TokenResponse;

/**
 * The LINE token endpoints.
 */
public interface HttpApi {
    ApiResult<?> logout(String channelId, AccessTokenRecord accessToken);

    ApiResult<TokenRefreshResponse> refreshToken(String channelId, AccessTokenRecord accessToken);

    ApiResult<TokenResponse> verifyToken(AccessTokenRecord accessToken);
}
