package app.status;

/**
 * The room asked for by TokenApi.getOpenChatRoom, passed through to the profile API.
 */
public class OpenChatRoomRequest {
}
