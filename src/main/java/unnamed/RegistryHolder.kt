package unnamed

/** An unidentified registry on which MultiHandler's kind 16 installs a counter referring back to it. */
class RegistryHolder {
    @JvmField
    var counter: ActiveCounter? = null
}
