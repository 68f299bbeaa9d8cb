/*
 * Calls the dataset's checkhm on every item event, whether the item was selected or deselected.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CheckHmListener implements ItemListener
{
	private final lb.dataset dataset;

	CheckHmListener(lb.dataset d)
	{
		dataset = d;
	}

	public void itemStateChanged(ItemEvent ie)
	{
		dataset.checkhm();
	}
}
