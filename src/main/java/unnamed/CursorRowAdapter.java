package unnamed;

/** The cursor adapter that ObserverAdapter observes for; see BaseCursorAdapter. */
public class CursorRowAdapter extends BaseCursorAdapter {
}
