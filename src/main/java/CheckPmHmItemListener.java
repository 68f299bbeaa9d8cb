/*
 * Calls the dataset's checkpm and then checkhm, in that order, on every item event, selected or
 * deselected.
 */
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class CheckPmHmItemListener implements ItemListener
{

	private final lb.dataset dataset;

	CheckPmHmItemListener(lb.dataset d)
	{
		dataset = d;
	}

	public void itemStateChanged(ItemEvent ie)
	{
		dataset.checkpm();
		dataset.checkhm();
	}
}
