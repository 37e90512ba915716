/*
 * Static wrappers for two platform calls: parsing an HTML string into styled text under legacy
 * rules, and reading the first entry of a locale list.
 */
package sts.game;

import android.os.LocaleList;
import android.text.Html;
import android.text.Spanned;

import java.util.Locale;

public abstract class LocaleHelper
{
   public static Spanned htmlToSpanned(String s)
   {
      return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
   }

   public static Locale firstLocale(LocaleList localeList)
   {
      return localeList.get(0);
   }
}
