/*
 * Calls the dataset's checkpm on every item event, whether the item was selected or deselected.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CheckPmListener implements ItemListener
{
	private final lb.dataset dataset;

	CheckPmListener(lb.dataset d)
	{
		dataset = d;
	}

	public void itemStateChanged(ItemEvent ie)
	{
		dataset.checkpm();
	}
}
