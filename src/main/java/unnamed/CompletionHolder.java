/*
 * Pairs an ActiveCounter with a callback and exposes the id of the sqflite Database held by that
 * counter.
 */
package unnamed;

import com.tekartik.sqflite.Database;

public final class CompletionHolder
{
	public final ActiveCounter future;
	public final Runnable callback;

	public CompletionHolder(ActiveCounter future, Runnable callback)
	{
		this.future = future;
		this.callback = callback;
	}

	public final Integer getDatabaseId()
	{
		ActiveCounter holder = future;
		// Returns null when no counter is set, and the cast fails if the counter's database field
		// holds another type.
		if (holder != null)
		{
			Database database = (Database) holder.database;
			return database.id;
		}
		return null;
	}
}
