/*
 * Builds a MediaStore external image content URI by appending the id.
 */
package app.editor.page;

import android.net.Uri;

public class ImageUris
{

  public static Uri getImageUri(int id)
  {
    return Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
  }

}
