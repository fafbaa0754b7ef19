package api;

import com.linecorp.linesdk.LineApiError;

/**
 * Outcome of a LINE call: a value on success, otherwise an error code and the error. A success
 * carries an error without HTTP status, so getError() is never null.
 */
public class ApiResult<T> {
	private static final LineApiError NO_ERROR = new LineApiError("");

	private final ErrorCode errorCode;
	private final T value;
	private final LineApiError error;

	private ApiResult(ErrorCode errorCode, T value, LineApiError error) {
		this.errorCode = errorCode;
		this.value = value;
		this.error = error;
	}

	public static <T> ApiResult<T> success(T value) {
		return new ApiResult<>(ErrorCode.SUCCESS, value, NO_ERROR);
	}

	public static <T> ApiResult<T> error(ErrorCode errorCode, LineApiError error) {
		return new ApiResult<>(errorCode, null, error);
	}

	public boolean isSuccess() {
		return errorCode == ErrorCode.SUCCESS;
	}

	public boolean isNetworkError() {
		return errorCode == ErrorCode.NETWORK_ERROR;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public T getValue() {
		return value;
	}

	public LineApiError getError() {
		return error;
	}
}
