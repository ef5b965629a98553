package unnamed;

public interface SavedStateOwner extends StateSource {
    Sp getSavedStateRegistry();
}
