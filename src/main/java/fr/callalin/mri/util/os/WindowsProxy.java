package fr.callalin.mri.util.os;

/**
 * The proxy for Windows.
 *
 */
public class WindowsProxy extends OperatingSystemProxy
{
	@Override
	public boolean isWindows()
	{
		return true;
	}
}
