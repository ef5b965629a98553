package unnamed;

/**
 * recyclerview callbacks that ViewModelFactoryHolder answers with no-ops.
 */
public interface ItemChangeCallback {
    void notifyChanged(int first, int second, int third, boolean flag);

    void setBounds(int left, int top, int right, int bottom);
}
