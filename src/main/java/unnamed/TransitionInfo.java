package unnamed;

/** androidx.fragment's BackStackRecord op (FragmentTransaction.Op): the fragment it moves. */
public final class TransitionInfo {
    /**
     * Mutable and not set by the class, so it is null until assigned.
     */
    public Fragment fragment;
}
