/*
 * Adapts a Task to Runnable, so run calls the task's execute on whatever thread runs it, for every
 * kind value.
 */
package unnamed;

public final class DeferredRunner implements Runnable
{
	public final int kind;
	public final Task target;

	public DeferredRunner(Task target, int kind)
	{
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run()
	{
		switch (kind)
		{
			case 0:
			default:
				target.execute();
				break;
		}
	}
}
