package api;

/**
 * How an {@link ApiResult} ended.
 */
public enum ErrorCode {
	SUCCESS,
	NETWORK_ERROR,
	INTERNAL_ERROR
}
