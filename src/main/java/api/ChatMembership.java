package api;

/**
 * A membership or permission answer of the profile API.
 */
public class ChatMembership {
}
