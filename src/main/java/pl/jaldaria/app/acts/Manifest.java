/*
 * Holds the package's C2D_MESSAGE permission name as a string constant so code can refer to it.
 */
package pl.jaldaria.app.acts;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String C2D_MESSAGE = "pl.jaldaria.app.acts.permission.C2D_MESSAGE";
    }
}
