/*
 * Declares calls made for a signed-in user. Each method takes the access token record first and
 * returns its answer wrapped in an ApiResult, typed by what the call reads. The answers range from
 * a profile and friendship status to membership, group, verification and bulk message data.
 */
package network;

import app.status.AccountStatus;
import app.status.MembershipStatus;
import app.status.OpenChatRoomRequest;
import app.status.VerificationStatus;

import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.openchat.OpenChatRoomInfo;

import api.ApiRequest;
import api.ApiResult;
import api.BulkMessage;
import api.ChatMembership;
import api.FriendshipStatus;
import api.GroupSummary;

import token.AccessTokenRecord;

import java.util.List;

/**
 * The LINE calls that need an access token; an expired token answers with HTTP 401.
 */
public interface ProfileApi {
    ApiResult<LineProfile> getProfile(AccessTokenRecord accessToken);

    ApiResult<FriendshipStatus> getFriendshipStatus(AccessTokenRecord accessToken);

    ApiResult<OpenChatRoomInfo> getOpenChatRoom(AccessTokenRecord accessToken, OpenChatRoomRequest request);

    /**
     * This and the next method both answer with a ChatMembership. This one asks by user id with a
     * friendship flag; the next asks by a target user id.
     */
    ApiResult<ChatMembership> getMembership(AccessTokenRecord accessToken, ApiRequest request, String userId, boolean afterFriendship);

    ApiResult<ChatMembership> getMembershipByTarget(AccessTokenRecord accessToken, ApiRequest request, String targetUserId);

    ApiResult<ChatMembership> getPermission(AccessTokenRecord accessToken, String userId, String permissionType);

    ApiResult<GroupSummary> getGroupSummary(AccessTokenRecord accessToken, String targetGroupId, boolean viaGroupTicket);

    ApiResult<Boolean> isReady(AccessTokenRecord accessToken);

    ApiResult<MembershipStatus> getMemberInfo(AccessTokenRecord accessToken, String accountId);

    ApiResult<VerificationStatus> getVerification(AccessTokenRecord accessToken, String keys);

    ApiResult<AccountStatus> getRoomSummary(AccessTokenRecord accessToken, String chatId);

    /**
     * Answers a yes/no relation between userId and targetUserId, wrapped like every other call
     * here.
     */
    ApiResult<Boolean> getRelation(AccessTokenRecord accessToken, String userId, String targetUserId);

    ApiResult<String> getRecordId(AccessTokenRecord accessToken, String userId, List<Object> recordIds);

    ApiResult<List<BulkMessage>> getBulkMessages(AccessTokenRecord accessToken, List<String> userIds, List<Object> recordIds, boolean loadResource);
}
