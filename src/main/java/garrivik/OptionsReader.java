package garrivik;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Reads a java.util.Properties file such as ./options.nfo or ./handicap.ini.
 */
public class OptionsReader
{
	/**
	 * Returns the properties of the file, or null when it cannot be read.
	 */
	public static Properties loadProperties(String path)
	{
		Properties props = new Properties();

		// try-with-resources closes the stream on both the return path and the catch path.
		try (FileInputStream in = new FileInputStream(path))
		{
			props.load(in);
			return props;
		}
		catch (IOException | IllegalArgumentException e)
		{
			return null;
		}
	}

}
