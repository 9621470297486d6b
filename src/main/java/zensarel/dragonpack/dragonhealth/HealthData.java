/*
 * Mutable record of one entry's name, max, temp, current and nonlethal values.
 */
package zensarel.dragonpack.dragonhealth;

public class HealthData
{
	public String  name       = "";
	public int     max;
	public int     temp;
	public int     current;
	public int     nonlethal  = 0;
}
