/*
 * An Executor that runs each task at once on the calling thread, and every mode, including the
 * shared INSTANCE with mode 0, takes this path.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ConfigSource implements Executor
{
	public static final ConfigSource INSTANCE = new ConfigSource(0);
	public final int mode;

	public ConfigSource(int mode)
	{
		this.mode = mode;
	}

	@Override
	public final void execute(Runnable runnable)
	{
		switch (mode)
		{
			case 0:
			default:
				runnable.run();
				break;
		}
	}
}
