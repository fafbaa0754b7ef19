/*
 * Implements TokenApi by reading the stored access token and forwarding it to HTTP endpoints.
 * Logout, token verification and refresh go through httpApi; the profile, membership, group,
 * message and status queries go through profileApi. Most calls go through withAccessToken, which
 * turns a store failure or a missing token into an INTERNAL_ERROR result before any request is
 * made, then hands the token to a small private fetch helper. The token store is the shared state:
 * fetchCredential and refreshAccessToken write new records to it and logout clears it. Methods
 * marked @RefreshOnUnauthorized are retried after a refresh when the instance is wrapped by
 * TokenRefreshProxy.
 */
package auth.client;

import android.text.TextUtils;

import app.line.TokenApi;
import app.status.AccountStatus;
import app.status.MembershipStatus;
import app.status.OpenChatRoomRequest;
import app.status.VerificationStatus;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.openchat.OpenChatRoomInfo;

import api.ApiRequest;
import api.ApiResult;
import api.BulkMessage;
import api.ChatMembership;
import api.ErrorCode;
import api.FriendshipStatus;
import api.GroupSummary;

import token.AccessTokenRecord;
import token.TokenRefreshResponse;
import token.TokenResponse;
import token.TokenStore;

import network.HttpApi;
import network.ProfileApi;

import java.util.List;

/**
 * do auth api impl.
 */
public class AuthApiClient implements TokenApi {
    /**
     * One error result instance, shared by every call that finds no stored token.
     */
    private static final ApiResult missingTokenResult =
            ApiResult.error(ErrorCode.INTERNAL_ERROR, new LineApiError("access token is null"));

    private final String channelId;
    private final HttpApi httpApi;
    private final ProfileApi profileApi;
    private final TokenStore tokenStore;

    public AuthApiClient(String channelId, HttpApi httpApi, ProfileApi profileApi, TokenStore tokenStore) {
        this.channelId = channelId;
        this.httpApi = httpApi;
        this.profileApi = profileApi;
        this.tokenStore = tokenStore;
    }

    /**
     * The operation to run once a token is loaded; the fetch helpers and profileApi method
     * references both fit this shape.
     */
    @FunctionalInterface
    private interface TokenCall<T> {
        ApiResult<T> call(AccessTokenRecord accessToken);
    }

    /**
     * Loads the token once per call and runs callback with it. An exception from the store becomes
     * an INTERNAL_ERROR carrying the exception's message, and a null token returns
     * missingTokenResult; in both cases callback never runs.
     */
    private <T> ApiResult<T> withAccessToken(TokenCall<T> callback) {
        AccessTokenRecord accessToken;

        try {
            accessToken = tokenStore.get();
        } catch (Exception e) {
            return ApiResult.error(ErrorCode.INTERNAL_ERROR, new LineApiError("get access token fail:" + e.getMessage()));
        }

        if (accessToken == null) {
            return missingTokenResult;
        }
        return callback.call(accessToken);
    }


    private ApiResult fetchOpenChatRoom(OpenChatRoomRequest request, AccessTokenRecord accessToken) {
        return profileApi.getOpenChatRoom(accessToken, request);
    }

    private ApiResult fetchMembership(ApiRequest request, String userId, boolean afterFriendship, AccessTokenRecord accessToken) {
        return profileApi.getMembership(accessToken, request, userId, afterFriendship);
    }

    private ApiResult fetchMembershipByTarget(ApiRequest request, String targetUserId, AccessTokenRecord accessToken) {
        return profileApi.getMembershipByTarget(accessToken, request, targetUserId);
    }

    private ApiResult fetchPermission(String userId, String permissionType, AccessTokenRecord accessToken) {
        return profileApi.getPermission(accessToken, userId, permissionType);
    }

    private ApiResult fetchGroupSummary(String targetGroupId, boolean viaGroupTicket, AccessTokenRecord accessToken) {
        return profileApi.getGroupSummary(accessToken, targetGroupId, viaGroupTicket);
    }

    private ApiResult fetchReady(AccessTokenRecord accessToken) {
        return profileApi.isReady(accessToken);
    }

    private ApiResult fetchMemberInfo(String accountId, AccessTokenRecord accessToken) {
        return profileApi.getMemberInfo(accessToken, accountId);
    }

    private ApiResult fetchVerification(String keys, AccessTokenRecord accessToken) {
        return profileApi.getVerification(accessToken, keys);
    }

    private ApiResult fetchRoomSummary(String chatId, AccessTokenRecord accessToken) {
        return profileApi.getRoomSummary(accessToken, chatId);
    }

    private ApiResult fetchRelation(String userId, String targetUserId, AccessTokenRecord accessToken) {
        return profileApi.getRelation(accessToken, userId, targetUserId);
    }

    private ApiResult fetchRecordId(String userId, List<Object> recordIds, AccessTokenRecord accessToken) {
        return profileApi.getRecordId(accessToken, userId, recordIds);
    }

    private ApiResult fetchBulkStatuses(List<String> userIds, List<Object> recordIds, boolean loadResource, AccessTokenRecord accessToken) {
        return profileApi.getBulkMessages(accessToken, userIds, recordIds, loadResource);
    }

    /**
     * The stored token is cleared before the logout request, so it is gone locally whatever the
     * server answers; the record passed in was read beforehand and is still sent.
     */
    private ApiResult<?> clearTokenAndLogout(AccessTokenRecord accessToken) {
        tokenStore.clear();
        return httpApi.logout(channelId, accessToken);
    }

    /**
     * Verifies the token, then saves a new record with the same token string and refresh token,
     * the expiry from the response and the current time as issue time. A verify failure passes its
     * error code and error through without touching the store. A save failure returns
     * INTERNAL_ERROR even though verification succeeded.
     */
    private ApiResult<LineCredential> fetchCredential(AccessTokenRecord accessToken) {
        ApiResult<TokenResponse> refreshResult = httpApi.verifyToken(accessToken);
        if (!refreshResult.isSuccess()) {
            return ApiResult.error(refreshResult.getErrorCode(), refreshResult.getError());
        }
        TokenResponse tokenResponse = refreshResult.getValue();

        long now = System.currentTimeMillis();
        try {
            tokenStore.save(
                    new AccessTokenRecord(accessToken.getAccessToken(), tokenResponse.getExpiresInMillis(), now, accessToken.getRefreshToken()));
        } catch (Exception e) {
            return ApiResult.error(ErrorCode.INTERNAL_ERROR, new LineApiError("save access token fail:" + e.getMessage()));
        }

        // Uses the same now value that was saved, so the credential's issue time matches the
        // stored record.
        return ApiResult.success(new LineCredential(new LineAccessToken(accessToken.getAccessToken(), tokenResponse.getExpiresInMillis(), now), tokenResponse.getScopes()));
    }

    @Override
    public ApiResult<?> logout() {
        return withAccessToken(this::clearTokenAndLogout);
    }

    @RefreshOnUnauthorized
    @Override
    public ApiResult<ChatMembership> getMembership(ApiRequest request, String targetUserId) {
        // Delegates with afterFriendship false. This is a plain call on this object, so through
        // the proxy the refresh check applies to getMembership itself, not to the delegate.
        return getMembershipCached(request, targetUserId, false);
    }

    @RefreshOnUnauthorized
    @Override
    public ApiResult<ChatMembership> getMembershipCached(ApiRequest request, String targetUserId, boolean afterFriendship) {
        return withAccessToken(accessToken -> fetchMembership(request, targetUserId, afterFriendship, accessToken));
    }

    /**
     * Reads the store directly instead of using withAccessToken, so a missing token gets its own
     * message; no request is made.
     */
    @Override
    public ApiResult<LineAccessToken> getCurrentAccessToken() {
        AccessTokenRecord accessToken;

        try {
            accessToken = tokenStore.get();
        } catch (Exception e) {
            return ApiResult.error(ErrorCode.INTERNAL_ERROR, new LineApiError("get access token fail:" + e.getMessage()));
        }

        if (accessToken == null) {
            return ApiResult.error(ErrorCode.INTERNAL_ERROR, new LineApiError("The cached access token does not exist."));
        }

        return ApiResult.success(new LineAccessToken(accessToken.getAccessToken(), accessToken.getExpiresInMillis(), accessToken.getIssuedClientTimeMillis()));
    }

    @RefreshOnUnauthorized
    @Override
    public ApiResult<FriendshipStatus> getFriendshipStatus() {
        // profileApi.getFriendshipStatus takes only the token, so it serves as the TokenCall
        // directly.
        return withAccessToken(profileApi::getFriendshipStatus);
    }

    @Override
    public ApiResult<Boolean> getRelation(String targetUserId, String targetChatId) {
        return withAccessToken(accessToken -> fetchRelation(targetUserId, targetChatId, accessToken));
    }

    @RefreshOnUnauthorized
    @Override
    public ApiResult<GroupSummary> getGroupSummary(String groupId, boolean withGroupTicket) {
        return withAccessToken(accessToken -> fetchGroupSummary(groupId, withGroupTicket, accessToken));
    }

    @RefreshOnUnauthorized
    @Override
    public ApiResult<ChatMembership> getMembershipByTarget(ApiRequest request, String targetUserId) {
        return withAccessToken(accessToken -> fetchMembershipByTarget(request, targetUserId, accessToken));
    }

    @Override
    public ApiResult<AccountStatus> getRoomSummary(String roomId) {
        return withAccessToken(accessToken -> fetchRoomSummary(roomId, accessToken));
    }

    @RefreshOnUnauthorized
    @Override
    public ApiResult<List<BulkMessage>> getBulkMessages(List<String> messageIds, List<Object> userIds) {
        // Delegates with the option set to false.
        return getBulkMessagesWithOption(messageIds, userIds, false);
    }

    @RefreshOnUnauthorized
    @Override
    public ApiResult<ChatMembership> getPermission(String userId, String messageType) {
        return withAccessToken(accessToken -> fetchPermission(userId, messageType, accessToken));
    }

    /**
     * Not annotated, so through the proxy a 401 from verification comes back without a refresh.
     */
    @Override
    public ApiResult<LineCredential> getCredential() {
        return withAccessToken(this::fetchCredential);
    }

    @RefreshOnUnauthorized
    @Override
    public ApiResult<LineProfile> getProfile() {
        return withAccessToken(profileApi::getProfile);
    }

    @Override
    public ApiResult<LineAccessToken> refreshAccessToken() {
        AccessTokenRecord accessToken;
        try {
            accessToken = tokenStore.get();
        } catch (Exception e) {
            return ApiResult.error(ErrorCode.INTERNAL_ERROR, new LineApiError("get access token fail:" + e.getMessage()));
        }

        if (accessToken == null || TextUtils.isEmpty(accessToken.getRefreshToken())) {
            return ApiResult.error(
                    ErrorCode.INTERNAL_ERROR,
                    new LineApiError("access token or refresh token is not found."));
        }

        ApiResult<TokenRefreshResponse> refreshResult = httpApi.refreshToken(channelId, accessToken);
        if (!refreshResult.isSuccess()) {
            return ApiResult.error(refreshResult.getErrorCode(), refreshResult.getError());
        }

        TokenRefreshResponse tokenResponse = refreshResult.getValue();

        // Keep the stored refresh token when the response carries none.
        String refreshToken =
                TextUtils.isEmpty(tokenResponse.getRefreshToken())
                        ? accessToken.getRefreshToken()
                        : tokenResponse.getRefreshToken();
        // The issue time is taken after the response arrives, so expiry is measured from when the
        // client received the new token.
        AccessTokenRecord newAccessToken =
                new AccessTokenRecord(
                        tokenResponse.getAccessToken(),
                        tokenResponse.getExpiresInMillis(),
                        System.currentTimeMillis(),
                        refreshToken);

        try {
            tokenStore.save(newAccessToken);
        } catch (Exception e) {
            return ApiResult.error(ErrorCode.INTERNAL_ERROR, new LineApiError("save access token fail:" + e.getMessage()));
        }

        // Built from the saved record, so the caller sees the values now in the store.
        return ApiResult.success(
                new LineAccessToken(
                        newAccessToken.getAccessToken(), newAccessToken.getExpiresInMillis(), newAccessToken.getIssuedClientTimeMillis()));
    }

    @RefreshOnUnauthorized
    @Override
    public ApiResult<GroupSummary> getGroup(String targetGroupId) {
        // The group summary call with the group ticket flag set to false.
        return getGroupSummary(targetGroupId, false);
    }

    @Override
    public ApiResult<MembershipStatus> getMemberInfo(String accountId) {
        return withAccessToken(accessToken -> fetchMemberInfo(accountId, accessToken));
    }

    @RefreshOnUnauthorized
    @Override
    public ApiResult<List<BulkMessage>> getBulkMessagesWithOption( List<String> messageIds, List<Object> userIds, boolean includeGroupTicket) {
        return withAccessToken(accessToken -> fetchBulkStatuses(messageIds, userIds, includeGroupTicket, accessToken));
    }

    @RefreshOnUnauthorized
    @Override
    public ApiResult<String> getRecordId(String userId, List<Object> recordIds) {
        return withAccessToken(accessToken -> fetchRecordId(userId, recordIds, accessToken));
    }

    /**
     * Like the other unannotated queries here, a 401 result is returned unchanged even when the
     * client is wrapped.
     */
    @Override
    public ApiResult<Boolean> isReady() {
        return withAccessToken(this::fetchReady);
    }

    @Override
    public ApiResult<OpenChatRoomInfo> getOpenChatRoom(OpenChatRoomRequest request) {
        return withAccessToken(accessToken -> fetchOpenChatRoom(request, accessToken));
    }

    @Override
    public ApiResult<VerificationStatus> getVerification(String sender) {
        return withAccessToken(accessToken -> fetchVerification(sender, accessToken));
    }
}
