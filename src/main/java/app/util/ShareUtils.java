/*
 * Opens a system chooser for sharing plain text. Where the platform supports it, one named package
 * receives katanaText while every other target receives whatsappText.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

public class ShareUtils {
  public static void shareText(Context context, String whatsappText, String katanaText) {
    Intent baseIntent = new Intent(Intent.ACTION_SEND);
    baseIntent.setType("text/plain");

    Intent chooserIntent = Intent.createChooser(baseIntent, "");

    // The chooser honours EXTRA_REPLACEMENT_EXTRAS from API 21: when the package keyed in
    // replacementBundle is picked, katanaBundle's extras replace the base ones. Below API 21,
    // every target gets katanaText.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      baseIntent.putExtra(Intent.EXTRA_TEXT, whatsappText);

      Bundle katanaBundle = new Bundle();
      katanaBundle.putString(Intent.EXTRA_TEXT, katanaText);
      Bundle replacementBundle = new Bundle();
      replacementBundle.putBundle("com.facebook.katana", katanaBundle);

      chooserIntent.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, replacementBundle);
    } else {
      baseIntent.putExtra(Intent.EXTRA_TEXT, katanaText);
    }

    // NEW_TASK lets the chooser start from a non-activity context; setFlags replaces any flags
    // already on chooserIntent.
    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(chooserIntent);
  }
}
