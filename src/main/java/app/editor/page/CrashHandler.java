package app.editor.page;

import android.app.Activity;

import com.cyvetra.editor.EditorSdk;

/**
 * Offers a default action when an error is encountered.
 *
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
  /**
   * Kept for as long as this handler is installed, so the activity stays referenced until then.
   */
  private final Activity activity;

  /**
   * Saves a reference to the parent Activity that is passed to the editor's crash handler.
   *
   * @param activity the activity that is currently being used
   */
  public CrashHandler(Activity activity)
  {
    this.activity = activity;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex)
  {
    // Every uncaught exception, on any thread, is passed with the stored activity to the handler
    // the editor SDK provides.
    EditorSdk.getInstance().getCrashHandler().onCrash(activity, thread, ex);
  }
}
