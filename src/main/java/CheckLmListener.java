/*
 * Calls the dataset's checklm on every item event, whether the item was selected or deselected.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CheckLmListener implements ItemListener
{
	private final lb.dataset dataset;

	CheckLmListener(lb.dataset d)
	{
		dataset = d;
	}

	public void itemStateChanged(ItemEvent ie)
	{
		dataset.checklm();
	}
}
