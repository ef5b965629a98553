package unnamed;

import android.database.Cursor;

/**
 * The state of a cursor adapter (androidx.cursoradapter's CursorAdapter keeps it in protected
 * fields) that ObserverAdapter's content observer reads and sets.
 */
public class BaseCursorAdapter {
    public boolean autoRequery;
    public Cursor cursor;
    /**
     * Like the fields above, this stays at its default (false or null) until the content observer
     * sets it.
     */
    public boolean dataValid;
}
