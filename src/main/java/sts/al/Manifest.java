/*
 * Exposes one permission-name string constant through a nested permission class.
 */
package sts.al;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String C2D_MESSAGE = "sts.al.permission.C2D_MESSAGE";
    }
}
