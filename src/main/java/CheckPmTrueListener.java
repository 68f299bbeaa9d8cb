/*
 * Calls the dataset's checkpm(true) on every item event, whether the item was selected or
 * deselected.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CheckPmTrueListener implements ItemListener
{

	private final lb.dataset dataset;

	CheckPmTrueListener(lb.dataset d)
	{
		dataset = d;
	}

	public void itemStateChanged(ItemEvent ie)
	{
		dataset.checkpm(true);
	}
}
