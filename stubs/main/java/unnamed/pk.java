// Stand-in for Firebase's installations API type, by which the app's components find ok.
package unnamed;

public interface pk
{
}
