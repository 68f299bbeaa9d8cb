import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that accepts directories and files ending in one of the added extensions.
 */
public class ExampleFilter extends FileFilter
{
	Vector extensions = new Vector();

	public ExampleFilter()
	{
	}

	public void addExtension(String extension)
	{
		extensions.addElement(extension.toLowerCase());
	}

	public boolean accept(File f)
	{
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (int i = 0; i < extensions.size(); i++)
			if (name.endsWith("." + extensions.elementAt(i)))
				return true;
		return false;
	}

	public String getDescription()
	{
		return extensions.toString();
	}
}
