// Stand-in for com.linecorp.linesdk.openchat.OpenChatRoomInfo (LINE SDK for Android, not served by
// any registry): an open chat room; the app only passes it along.
package com.linecorp.linesdk.openchat;

public class OpenChatRoomInfo {
}
