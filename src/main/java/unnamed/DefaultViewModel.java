package unnamed;

/**
 * The view model ViewModelFactoryImpl's mode 1 creates.
 */
public final class DefaultViewModel extends ViewModelBase {
}
