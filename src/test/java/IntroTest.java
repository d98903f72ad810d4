import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;

/**
 * The intro picture screen shows each "/bi" picture in turn, then leads on to the language list.
 */
public class IntroTest
{
	@Test
	public void aSecondPictureShowsAndLeadsOn() throws Exception
	{
		Path second = Paths.get(IntroTest.class.getResource("/silent-sound.conf").toURI()).resolveSibling("bi2.png");
		Files.copy(IntroTest.class.getResourceAsStream("/bi1.png"), second, StandardCopyOption.REPLACE_EXISTING);
		try
		{
			Phone.start("Init");
			Phone.waitUntil(() -> Phone.state() == 1);
			Phone.waitUntil(() -> ((Short) Phone.get("backgroundIndex")).shortValue() == 2);
			Phone.waitUntil(() -> Phone.state() != 1);
			assertEquals(2, Phone.state());
		}
		finally
		{
			Files.delete(second);
		}
	}
}
