import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The MIDlet started again after an earlier run stored its settings (English, sound off, the
 * name "ZED") and a score in the table of mode 0.
 */
public class SeededInit extends Init
{
	protected void startApp()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try
		{
			out.writeByte(1);
			out.writeInt(1);
			out.writeByte(1);
			out.writeByte(0);
			out.writeUTF("ZED");
			out.writeInt(0);
		}
		catch (IOException e)
		{
			throw new AssertionError(e);
		}
		GraphicsHelper.saveRecord("Cfg", bytes.toByteArray());
		ScoreTable table = new ScoreTable("HiS0", 10);
		table.record("OLD", 5000);
		table.write();
		super.startApp();
	}
}
