/*
 * Callbacks a HealthPanel uses to report edits and plus/minus key requests.
 */
package zensarel.dragonpack.dragonhealth;

public interface ChangeListener
{
	public void objectChanged();
	public void addPanel();
	public void removePanel();
}
