package app.status;

/**
 * 可能なアカウントの状態
 */
public enum AccountStatus {
	/**
	 * 生存
	 */
	ALIVE,
	/**
	 * 削除されている
	 */
	DELETED,
	/**
	 * 利用停止中
	 */
	SUSPENDED
}
