/*
 * Builds the typed flag objects taken by newer PackageManager queries: resolve flags limited to
 * default-category matches, and empty package-info flags.
 */
package sts.game;

import android.content.pm.PackageManager;

public abstract class PackageFlags
{
   public static PackageManager.ResolveInfoFlags defaultResolveInfoFlags()
   {
      return PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY);
   }

   public static PackageManager.PackageInfoFlags defaultPackageInfoFlags()
   {
      return PackageManager.PackageInfoFlags.of(0);
   }
}
