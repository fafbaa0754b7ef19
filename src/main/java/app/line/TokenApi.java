/*
 * Declares the LINE operations made with the stored token. Every method returns an ApiResult typed
 * by its payload, and none declares a checked exception. Several methods come in variants that
 * differ only by an extra flag or argument.
 */
package app.line;

import app.status.AccountStatus;
import app.status.MembershipStatus;
import app.status.OpenChatRoomRequest;
import app.status.VerificationStatus;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.openchat.OpenChatRoomInfo;

import api.ApiRequest;
import api.ApiResult;
import api.BulkMessage;
import api.ChatMembership;
import api.FriendshipStatus;
import api.GroupSummary;

import java.util.List;

/**
 * The LINE calls made with the stored access token. Implementations mark the calls that may be
 * retried after a token refresh with {@link auth.client.RefreshOnUnauthorized}.
 */
public interface TokenApi {
    /**
     * The wildcard payload gives callers no typed value, only the ApiResult itself.
     */
    ApiResult<?> logout();

    ApiResult<ChatMembership> getMembership(ApiRequest request, String targetUserId);

    /**
     * Takes the same request and target as getMembership, plus the afterFriendship flag; both
     * yield a ChatMembership.
     */
    ApiResult<ChatMembership> getMembershipCached(ApiRequest request, String targetUserId, boolean afterFriendship);

    ApiResult<LineAccessToken> getCurrentAccessToken();

    ApiResult<FriendshipStatus> getFriendshipStatus();

    ApiResult<Boolean> getRelation(String targetUserId, String targetChatId);

    /**
     * Both this and getGroup yield a GroupSummary; only this one takes the withGroupTicket flag.
     */
    ApiResult<GroupSummary> getGroupSummary(String groupId, boolean withGroupTicket);

    ApiResult<ChatMembership> getMembershipByTarget(ApiRequest request, String targetUserId);

    ApiResult<AccountStatus> getRoomSummary(String roomId);

    /**
     * getBulkMessagesWithOption takes these same two lists plus includeGroupTicket.
     */
    ApiResult<List<BulkMessage>> getBulkMessages(List<String> messageIds, List<Object> userIds);

    ApiResult<ChatMembership> getPermission(String userId, String messageType);

    ApiResult<LineCredential> getCredential();

    ApiResult<LineProfile> getProfile();

    ApiResult<LineAccessToken> refreshAccessToken();

    /**
     * Takes only the group id, with no ticket flag.
     */
    ApiResult<GroupSummary> getGroup(String targetGroupId);

    ApiResult<MembershipStatus> getMemberInfo(String accountId);

    ApiResult<List<BulkMessage>> getBulkMessagesWithOption(List<String> messageIds, List<Object> userIds, boolean includeGroupTicket);

    ApiResult<String> getRecordId(String userId, List<Object> recordIds);

    ApiResult<Boolean> isReady();

    ApiResult<OpenChatRoomInfo> getOpenChatRoom(OpenChatRoomRequest request);

    ApiResult<VerificationStatus> getVerification(String sender);
}
