/*
 * Bridges Kotlin suspend calls on the member controller to plain Java callbacks. Each public
 * method builds an anonymous Continuation with an empty coroutine context and passes it to a
 * member-controller call. The call's return value then goes to resumeIfDone, so the continuation
 * runs at once if the call finished without suspending, or later when the coroutine layer resumes
 * it. fetchAccount checks the account response and updates AccountSession and UserPrefs before
 * calling back. The two sign-in methods forward the raw result untouched.
 */
package app.cart;

import android.content.Context;

import app.core.UserPrefs;
import app.member.model.AccountSession;
import app.member.model.AuthResult;
import app.member.model.UserInfo;
import app.network.ApiClient;
import app.network.ApiResponse;
import app.network.Result;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import hd.tintint.l.android.R;

public class AccountApi {
    /**
     * Receives the account response from fetchAccount. On failure it gets a built response with
     * code 0 and the localized unknown-error message, so it never receives null.
     */
    public interface AccountCallback {
        void onAccountResult(ApiResponse<UserInfo> response);
    }

    public static void fetchAccount(final Context context, final AccountCallback callback) {
        Continuation<Result<ApiResponse<UserInfo>>> continuation = new Continuation<Result<ApiResponse<UserInfo>>>() {
            @Override
            public CoroutineContext getContext() {
                // No dispatcher or other context element is supplied, so resumeWith runs on
                // whichever thread completes the call.
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                // Only a Result whose value is an ApiResponse with code 1 counts as success. Any
                // other object, a null value or another code falls through to the error response
                // below.
                if (result instanceof Result) {
                    Result<?> rawResult = (Result<?>) result;
                    ApiResponse<UserInfo> response = (ApiResponse<UserInfo>) rawResult.getValue();
                    if (response != null && response.getCode() == 1) {
                        UserInfo userInfo = response.getData();
                        // Code 1 with no data is treated as signed out: the session and the stored
                        // login values are cleared. The callback still gets the original response.
                        if (userInfo != null) {
                            AccountSession.INSTANCE.update(userInfo);
                            // Stores the response code as the login result together with the
                            // user's names and linked accounts, so the prefs match the session
                            // updated just above.
                            UserPrefs.setLoginResult(context, response.getCode(), userInfo.getUsername(), userInfo.getNickname(), userInfo.getLinkedAccounts());
                        } else {
                            AccountSession.INSTANCE.clear();
                            UserPrefs.reset(context);
                        }
                        callback.onAccountResult(response);
                        return;
                    }
                }
                // Built fresh for each failure, so the callback always has a code and a message to
                // read.
                ApiResponse<UserInfo> errorResponse = new ApiResponse<>();
                errorResponse.setCode(0);
                errorResponse.setErrMsg(context.getString(R.string.error_unknown));
                callback.onAccountResult(errorResponse);
            }
        };
        // checkSign either suspends and returns the suspended marker, and resumeWith is called
        // later, or it returns its result at once, which resumeIfDone then feeds to resumeWith.
        resumeIfDone(continuation, ApiClient.INSTANCE.createMemberController().checkSign(continuation));
    }

    /** A suspend call that finishes without suspending returns its result instead of resuming. */
    private static void resumeIfDone(Continuation<?> continuation, Object returned) {
        // Compared by reference, because the suspended marker is one shared object.
        if (returned != IntrinsicsKt.getCOROUTINE_SUSPENDED()) continuation.resumeWith(returned);
    }

    /**
     * Receives whatever the sign-in continuation was resumed with, unchecked, so the receiver must
     * cast and inspect it.
     */
    public interface ResultCallback {
        void onResult(Object result);
    }

    public static void facebookSignIn(String accessToken, ResultCallback callback) {
        Continuation<Result<ApiResponse<AuthResult>>> continuation = new Continuation<Result<ApiResponse<AuthResult>>>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                // Unlike fetchAccount, no code check is made here and neither the session nor the
                // prefs change.
                callback.onResult(result);
            }
        };
        resumeIfDone(continuation, ApiClient.INSTANCE.createMemberController().facebookSignIn(accessToken, continuation));
    }

    /**
     * Same as facebookSignIn: the raw result goes to the callback without any checks.
     */
    public static void signInWithToken(String authToken, ResultCallback callback) {
        Continuation<Result<ApiResponse<AuthResult>>> continuation = new Continuation<Result<ApiResponse<AuthResult>>>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                callback.onResult(result);
            }
        };
        resumeIfDone(continuation, ApiClient.INSTANCE.createMemberController().signInWithToken(authToken, continuation));
    }
}
