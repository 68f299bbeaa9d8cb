/** Starts the main window and picks LV > Close; a test watches this process end. */
public class CloseMain
{
	public static void main(String[] args) throws Exception
	{
		lb[] f = new lb[1];
		Gui.edt(() -> f[0] = new lb());
		Gui.clickLater(Gui.item(f[0].getJMenuBar(), "LV", "Close"));
		Thread.sleep(30000);
		System.exit(3);
	}
}
