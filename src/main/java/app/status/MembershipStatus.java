package app.status;

/**
 * 可能なメンバーのステータス
 */
public enum MembershipStatus {
	/**
	 * 加入している
	 */
	JOINED,
	/**
	 * 未加入
	 */
	NOT_JOINED
}
