/*
 * Declares an empty public class with no fields or methods.
 */
package zensarel.dragonpack.dragonhealth;

public class Frame
{
}
