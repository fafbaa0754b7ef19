package api;

/**
 * The friendship answer of the profile API.
 */
public class FriendshipStatus {
}
