/*
 * Debug logging helpers that write to the Android log under one fixed tag. log, printException and
 * printSeparators do nothing unless AppConfig.debugEnabled is set; stackTraceToString has no such
 * check.
 */
package app.editor.page;

import android.util.Log;

import app.auth.AppConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger
{

  /**
   * Shared scratch buffer for log. It is used only inside the synchronized log method, so
   * concurrent calls never interleave their text.
   */
  private static StringBuffer buffer = new StringBuffer();

  public static void printException(Exception e)
  {
    if (!AppConfig.debugEnabled)
      return;
    e.printStackTrace();
  }

  public static String stackTraceToString(Throwable e)
  {
    StringWriter errors = new StringWriter();
    e.printStackTrace(new PrintWriter(errors, true));
    return errors.getBuffer().toString();
  }

  public static synchronized void log(String tag, Object... message)
  {
    if (!AppConfig.debugEnabled)
      return;
    // Cleared first so text left from an earlier call cannot leak into this message.
    if (buffer.length() > 0)
    {
      buffer.delete(0, buffer.length());
    }
    buffer.append("[" + tag + "]: ");
    for (int i = 0; i < message.length; i++)
    {
      Object trace = message[i];
      // Exceptions and Errors get a label and their full stack trace. Any other value, including
      // null, is appended through its string form.
      if (trace instanceof Exception)
      {
        buffer.append("Exception: ");
        buffer.append(stackTraceToString((Exception) trace));
      }
      else if (trace instanceof Error)
      {
        buffer.append("Error: ");
        buffer.append(stackTraceToString((Error) trace));
      }
      else
      {
        buffer.append(trace);
      }
      if (i < message.length)
      {
        buffer.append(", ");
      }
    }
    Log.i("TTEditor", buffer.toString());
    if (buffer.length() > 0)
    {
      buffer.delete(0, buffer.length());
    }
  }

  public static void printSeparator()
  {
    printSeparators(3);
  }

  public static void printSeparators(int count)
  {
    if (!AppConfig.debugEnabled)
      return;
    for (int i = 0; i < count; i++)
      Log.i("TTEditor", ">");
  }

}
