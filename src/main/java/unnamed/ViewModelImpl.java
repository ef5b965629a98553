package unnamed;

/**
 * The view model ViewModelFactoryImpl's mode 0 creates (androidx.fragment's FragmentManagerViewModel,
 * package-private there).
 */
public final class ViewModelImpl extends ViewModelBase {
    public final boolean stateAutomaticallySaved;

    /**
     * The flag is fixed at construction and never changes afterwards.
     */
    public ViewModelImpl(boolean stateAutomaticallySaved) {
        this.stateAutomaticallySaved = stateAutomaticallySaved;
    }
}
